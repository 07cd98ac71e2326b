/*
 * Answers the plugin registry's lookups by interface class. getImplementationFor maps
 * EntityFacadeProvider, TemplateProvider and InterceptableProvider to an object and gives null for
 * any other class. getImplementationsFor returns the query facades as a list and otherwise wraps
 * the single lookup. The uid and the name are constants, so every instance reports the same
 * identity.
 */
package com.dalvevan.vnd.plugin.core;

import com.dalvevan.api.vnd.EntityFacadeProvider;
import com.dalvevan.api.vnd.PluginLocal;
import com.dalvevan.api.vnd.TemplateProvider;
import com.dalvevan.security.entity.SecurityQueryFacadeLocal;
import com.dalvevan.vnd.ElementDesignerLocal;
import com.dalvevan.vnd.LinkabilityLocal;
import com.dalvevan.vnd.QueryFacade;
import com.dalvevan.vnd.apimanagement.InterceptableProvider;
import com.dalvevan.vnd.entity.facility.FacilityQueryFacadeLocal;
import com.dalvevan.vnd.entity.network.CoreCloudQueryFacadeLocal;
import com.dalvevan.vnd.entity.network.CoreLifeCycleQueryFacadeLocal;
import com.dalvevan.vnd.entity.network.CoreNetworkQueryFacadeLocal;
import com.dalvevan.vnd.entity.network.ProjectQueryFacadeLocal;
import com.dalvevan.vnd.entity.network.SharedObjectReferenceQueryFacadeLocal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * The Core plugin (java:global/dalvevan/CorePlugin, registered at start as
 * "com.dalvevan.vnd.plugin.core", so that both "Core" and "vnd.plugin.core" find it). It hands
 * on to the module's own beans: the entity facades, the templates, the interceptable beans
 * (ElementDesigner and Linkability) and the query facades.
 */
@Stateless(name = "CorePlugin")
public class CorePlugin implements PluginLocal {

    public static final String UID = "com.dalvevan.vnd.plugin.core";

    /**
     * One static CoreTemplates serves every bean instance; it holds only a constant array of type
     * names and no per-call state.
     */
    private static final TemplateProvider TEMPLATES = new CoreTemplates();

    @EJB private EntityFacadeProvider entityFacadeProvider;
    @EJB private ElementDesignerLocal elementDesigner;
    @EJB private LinkabilityLocal linkability;
    @EJB private CoreNetworkQueryFacadeLocal coreNetworkQueryFacade;
    @EJB private CoreCloudQueryFacadeLocal coreCloudQueryFacade;
    @EJB private CoreLifeCycleQueryFacadeLocal coreLifeCycleQueryFacade;
    @EJB private FacilityQueryFacadeLocal facilityQueryFacade;
    @EJB private ProjectQueryFacadeLocal projectQueryFacade;
    @EJB private SharedObjectReferenceQueryFacadeLocal sharedObjectReferenceQueryFacade;
    @EJB private SecurityQueryFacadeLocal securityQueryFacade;

    @Override
    public String getUid() {
        return UID;
    }

    @Override
    public String getName() {
        return "Core";
    }

    @Override
    public <T> T getImplementationFor(Class<T> clazz) {
        Object impl = null;
        if (clazz == EntityFacadeProvider.class) {
            impl = entityFacadeProvider;
        } else if (clazz == TemplateProvider.class) {
            impl = TEMPLATES;
        } else if (clazz == InterceptableProvider.class) {
            // A new anonymous provider is built on each call; it hands back this instance's
            // injected ElementDesigner and Linkability beans, in that order.
            impl = new InterceptableProvider() {
                public List<Object> getInterceptableBeans() {
                    return Arrays.<Object>asList(elementDesigner, linkability);
                }
            };
        }
        // clazz.cast passes null through, so an unmatched class yields null; a matched branch
        // holds an object of that very class, so the cast cannot fail.
        return clazz.cast(impl);
    }

    @Override
    public <T> List<T> getImplementationsFor(Class<T> clazz) {
        if (clazz == QueryFacade.class) {
            // QueryFacade is reachable only here, since getImplementationFor returns null for it.
            // The unchecked cast holds because clazz is QueryFacade, and Arrays.asList gives a
            // fixed-size list, so callers cannot add or remove entries.
            return (List<T>) Arrays.<QueryFacade>asList(coreNetworkQueryFacade, coreCloudQueryFacade,
                    coreLifeCycleQueryFacade, facilityQueryFacade, projectQueryFacade,
                    sharedObjectReferenceQueryFacade, securityQueryFacade);
        }
        T impl = getImplementationFor(clazz);
        // An unknown class gives null, not an empty list, so callers must check for null.
        if (impl == null) {
            return null;
        }
        // Every other known class yields a one-element list, e.g. TemplateProvider gives a list
        // holding the shared CoreTemplates.
        List<T> impls = new ArrayList<T>(1);
        impls.add(impl);
        return impls;
    }
}
