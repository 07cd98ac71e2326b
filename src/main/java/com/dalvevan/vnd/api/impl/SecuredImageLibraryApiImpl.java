/*
 * Exposes the image-library operations of ImageLibraryApiLocal as a remote stateless session bean,
 * with SecuredApiInterceptor declared for all its business methods. These operations create, read,
 * update and delete library images and folders, and also cover the generic find and metadata
 * calls. Each method drops its leading @NrmAuthToken argument, forwards the rest unchanged to the
 * injected delegate and returns whatever that delegate returns. Only the two update methods
 * declare VndPersistenceException; every other method declares just NrmAuthenticationException.
 * The find and list methods have the same signatures as those in SecuredFindApiImpl but are
 * answered by the image-library delegate.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.ImageLibraryApiLocal;
import com.dalvevan.api.vfd.SecuredImageLibraryApiRemote;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImage;
import com.dalvevan.api.vfd.dto.facility.DetachedLibraryImageFolder;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredImageLibraryApi", mappedName = "com.dalvevan.api.vfd.SecuredImageLibraryApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredImageLibraryApiImpl implements SecuredApi,
        SecuredImageLibraryApiRemote {
    /**
     * The container injects this reference; it is the only collaborator, and no method here
     * reassigns it.
     */
    @EJB
    private ImageLibraryApiLocal delegateForSecuredImageLibraryApiRemote;

    /**
     * The EJB container requires this public no-argument constructor and injects the delegate only
     * after calling it.
     */
    public SecuredImageLibraryApiImpl() {
    }

    /**
     * Nothing is returned, so success shows only as the absence of an exception.
     */
    public void deleteLibraryImage(@NrmAuthToken String nrmAuthToken, DetachedLibraryImage image)
            throws NrmAuthenticationException {
        delegateForSecuredImageLibraryApiRemote.deleteLibraryImage(image);
    }

    public void deleteLibraryImageFolder(@NrmAuthToken String nrmAuthToken, DetachedLibraryImageFolder folder)
            throws NrmAuthenticationException {
        delegateForSecuredImageLibraryApiRemote.deleteLibraryImageFolder(folder);
    }

    /**
     * Looks the image up by its numeric id. Whether an unknown id yields null or an exception is
     * left to the delegate.
     */
    public DetachedLibraryImage getLibraryImage(@NrmAuthToken String nrmAuthToken, long id)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.getLibraryImage(id);
    }

    public DetachedLibraryImageFolder getLibraryImageFolder(@NrmAuthToken String nrmAuthToken, long id)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.getLibraryImageFolder(id);
    }

    /**
     * The detached image goes to the delegate as given. Nothing is returned, so the caller gets no
     * refreshed copy from this call.
     */
    public void updateLibraryImage(@NrmAuthToken String nrmAuthToken, DetachedLibraryImage image)
            throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredImageLibraryApiRemote.updateLibraryImage(image);
    }

    public void updateLibraryImageFolder(@NrmAuthToken String nrmAuthToken, DetachedLibraryImageFolder folder)
            throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredImageLibraryApiRemote.updateLibraryImageFolder(folder);
    }

    /**
     * Without a parent, the delegate's one-argument create is used; the overload below passes the
     * parent folder along too.
     */
    public DetachedLibraryImage createLibraryImage(@NrmAuthToken String nrmAuthToken, String name)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.createLibraryImage(name);
    }

    public DetachedLibraryImage createLibraryImage(@NrmAuthToken String nrmAuthToken, String name, DetachedLibraryImageFolder parent)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.createLibraryImage(name, parent);
    }

    /**
     * The folder-creation pair mirrors the image pair above: one overload has no parent, and the
     * other hands the parent on.
     */
    public DetachedLibraryImageFolder createLibraryImageFolder(@NrmAuthToken String nrmAuthToken, String name)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.createLibraryImageFolder(name);
    }

    public DetachedLibraryImageFolder createLibraryImageFolder(@NrmAuthToken String nrmAuthToken, String name, DetachedLibraryImageFolder parent)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.createLibraryImageFolder(name, parent);
    }

    /**
     * From here down, the generic find and metadata calls go to the image-library delegate, not to
     * FindApiLocal.
     */
    public FindResult find(@NrmAuthToken String nrmAuthToken, Class<? extends DetachedEntity> clazz)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.find(clazz);
    }

    public FindResult find(@NrmAuthToken String nrmAuthToken, Query query)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.find(query);
    }

    public FindResult find(@NrmAuthToken String nrmAuthToken, DetachedEntity detachedEntity, Query query)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.find(detachedEntity, query);
    }

    public Set<Class> listFindableTypes(@NrmAuthToken String nrmAuthToken)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.listFindableTypes();
    }

    public Set<String> listRelationships(@NrmAuthToken String nrmAuthToken, Class clazz)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.listRelationships(clazz);
    }

    public Set<String> listFieldsSupportedForApplyCriteria(@NrmAuthToken String nrmAuthToken, Class entityClass)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.listFieldsSupportedForApplyCriteria(entityClass);
    }

    public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken String nrmAuthToken)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.listEntitiesSupportedForApplyCriteria();
    }

    /**
     * The attribute value comes back untyped, so callers cast it.
     */
    public Object getProperty(@NrmAuthToken String nrmAuthToken, DetachedEntity object, String attributeName)
            throws NrmAuthenticationException {
        return delegateForSecuredImageLibraryApiRemote.getProperty(object, attributeName);
    }
}
