/*
 * Stands in for a JSF request during a try-with-resources block by making itself the thread's
 * current FacesContext as soon as it is built. Its Application returns an ELResolver that answers
 * only a lookup with a null base and the given name, with the given page; every other lookup gets
 * null. close clears the thread's current instance, so code outside the block no longer finds this
 * context.
 */
package com.dalvevan.vnd;

import com.dalvevan.vnd.gui.api.MainPage;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.faces.application.Application;
import javax.faces.application.ApplicationWrapper;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;

/**
 * The JSF request a GUI action runs in, as far as the beans use it: while open, the thread's
 * FacesContext resolves the EL name "MainPageBean" (or the name given) to the given page.
 */
public class FacesRequest extends FacesContextWrapper implements AutoCloseable {

    /**
     * Built once in the constructor and handed out by every getApplication call.
     */
    private final Application application;

    FacesRequest(MainPage page) {
        this("MainPageBean", page);
    }

    public FacesRequest(final String name, final Object page) {
        final ELResolver resolver = new ELResolver() {
            public Object getValue(ELContext c, Object base, Object property) {
                // Only a top-level name matching exactly resolves; a property of some base object,
                // or any other name, gives null.
                return base == null && name.equals(property) ? page : null;
            }
            public Class<?> getType(ELContext c, Object base, Object property) { return null; }
            public void setValue(ELContext c, Object base, Object property, Object value) { }
            // Always read-only, and setValue ignores writes, so EL cannot replace the page.
            public boolean isReadOnly(ELContext c, Object base, Object property) { return true; }
            public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext c, Object base) { return null; }
            public Class<?> getCommonPropertyType(ELContext c, Object base) { return Object.class; }
        };
        application = new ApplicationWrapper() {
            public Application getWrapped() { return null; }
            public ELResolver getELResolver() { return resolver; }
        };
        // Registers the context before the constructor returns, so creating the request opens it;
        // until close runs, the thread keeps it.
        setCurrentInstance(this);
    }

    public FacesContext getWrapped() { return null; }

    public Application getApplication() { return application; }

    public ELContext getELContext() { return null; }

    public void close() { setCurrentInstance(null); }
}
