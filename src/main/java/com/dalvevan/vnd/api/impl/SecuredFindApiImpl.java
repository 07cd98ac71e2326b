/*
 * Exposes the query and metadata operations of FindApiLocal as a remote stateless session bean,
 * with SecuredApiInterceptor declared for all its business methods. Each method drops its leading
 * @NrmAuthToken argument, forwards the rest to the injected delegate and returns the delegate's
 * result unchanged. The methods share nothing but that delegate reference.
 */
package com.dalvevan.vnd.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.FindApiLocal;
import com.dalvevan.api.vnd.SecuredFindApiRemote;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless(name = "SecuredFindApi", mappedName = "com.dalvevan.api.vnd.SecuredFindApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredFindApiImpl implements SecuredApi,
        SecuredFindApiRemote {
    /**
     * The container injects this reference; every method here reads it, and none reassigns it.
     */
    @EJB
    private FindApiLocal delegateForSecuredFindApiRemote;

    /**
     * The container instantiates the bean through this public no-argument constructor and injects
     * the delegate only afterwards.
     */
    public SecuredFindApiImpl() {
    }

    /**
     * The three find overloads forward by argument shape: an entity class here, a query alone
     * next, then an entity together with a query.
     */
    public FindResult find(@NrmAuthToken String nrmAuthToken, Class<? extends DetachedEntity> clazz)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.find(clazz);
    }

    public FindResult find(@NrmAuthToken String nrmAuthToken, Query query)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.find(query);
    }

    public FindResult find(@NrmAuthToken String nrmAuthToken, DetachedEntity detachedEntity, Query query)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.find(detachedEntity, query);
    }

    /**
     * The raw Class set is passed back exactly as the delegate builds it.
     */
    public Set<Class> listFindableTypes(@NrmAuthToken String nrmAuthToken)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.listFindableTypes();
    }

    public Set<String> listRelationships(@NrmAuthToken String nrmAuthToken, Class clazz)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.listRelationships(clazz);
    }

    public Set<String> listFieldsSupportedForApplyCriteria(@NrmAuthToken String nrmAuthToken, Class entityClass)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.listFieldsSupportedForApplyCriteria(entityClass);
    }

    public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken String nrmAuthToken)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.listEntitiesSupportedForApplyCriteria();
    }

    /**
     * The value comes back as a plain Object, so callers must cast it to the attribute's real
     * type.
     */
    public Object getProperty(@NrmAuthToken String nrmAuthToken, DetachedEntity object, String attributeName)
            throws NrmAuthenticationException {
        return delegateForSecuredFindApiRemote.getProperty(object, attributeName);
    }
}
