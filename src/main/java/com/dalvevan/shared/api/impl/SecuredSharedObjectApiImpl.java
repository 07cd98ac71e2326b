/*
 * Gives remote callers the shared-object reference and query operations, each taking an extra
 * leading token argument, and passes every call on to a local shared-object API without that
 * argument. Each method body makes exactly one delegate call and returns its result unchanged. No
 * body reads the token, so any check on it is left to the SecuredApiInterceptor bound to the
 * class. The bean is stateless and its only field is the container-injected delegate, so no state
 * is kept between calls.
 */
package com.dalvevan.shared.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.shared.SecuredSharedObjectApiRemote;
import com.dalvevan.api.shared.SharedObjectApiLocal;
import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItem;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjCloudElementReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectPortReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectReference;
import com.dalvevan.api.vnd.dto.shared.DetachedSharedObjectVfdItemReference;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.exception.VndPersistenceException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

/**
 * The mappedName is the fully qualified name of the remote interface, the global name a remote
 * client can use to look the bean up; SharedObjectApiImpl follows the same pattern with its own
 * remote interface.
 */
@Stateless(name = "SecuredSharedObjectApiImpl", mappedName = "com.dalvevan.api.shared.SecuredSharedObjectApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredSharedObjectApiImpl implements SecuredApi, SecuredSharedObjectApiRemote {

    @EJB
    private SharedObjectApiLocal delegateForSecuredSharedObjectApiRemote;

    /**
     * The three createSharedObjectReference overloads are told apart only by the target DTO types:
     * a VfdItem, a CloudElement, or a device plus port description pair. Each returns the
     * reference type the delegate built for that target.
     */
    @Override
    public DetachedSharedObjectVfdItemReference createSharedObjectReference(@NrmAuthToken String nrmAuthToken, String referrer, String globalId, DetachedVfdItem detachedItem) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredSharedObjectApiRemote.createSharedObjectReference(referrer, globalId, detachedItem);
    }

    @Override
    public DetachedSharedObjCloudElementReference createSharedObjectReference(@NrmAuthToken String nrmAuthToken, String referrer, String globalId, DetachedCloudElement detachedElement) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredSharedObjectApiRemote.createSharedObjectReference(referrer, globalId, detachedElement);
    }

    @Override
    public DetachedSharedObjectPortReference createSharedObjectReference(@NrmAuthToken String nrmAuthToken, String referrer, String globalId, DetachedDevice detachedDevice, DetachedPortDescription detachedPortDescription) throws NrmAuthenticationException, VndPersistenceException {
        return delegateForSecuredSharedObjectApiRemote.createSharedObjectReference(referrer, globalId, detachedDevice, detachedPortDescription);
    }

    /**
     * Declares NrmAuthenticationException for the remote contract, but the body itself only
     * forwards; a VndPersistenceException raised by the delegate passes through as is.
     */
    @Override
    public void deleteSharedObjectReference(@NrmAuthToken String nrmAuthToken, DetachedSharedObjectReference detachedReference) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredSharedObjectApiRemote.deleteSharedObjectReference(detachedReference);
    }

    @Override
    public void updateSharedObjectReference(@NrmAuthToken String nrmAuthToken, DetachedSharedObjectReference detachedReference) throws NrmAuthenticationException, VndPersistenceException {
        delegateForSecuredSharedObjectApiRemote.updateSharedObjectReference(detachedReference);
    }

    /**
     * The three find overloads cover a whole entity type, a free query, or a subquery scoped under
     * a detached parent. The FindResult from the delegate is returned without change.
     */
    @Override
    public FindResult find(@NrmAuthToken String nrmAuthToken, Class<? extends DetachedEntity> entityType) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.find(entityType);
    }

    @Override
    public FindResult find(@NrmAuthToken String nrmAuthToken, Query query) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.find(query);
    }

    @Override
    public FindResult find(@NrmAuthToken String nrmAuthToken, DetachedEntity detachedParent, Query subquery) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.find(detachedParent, subquery);
    }

    /**
     * This and the following list methods let a remote client learn which types, relationships and
     * criteria fields the query API accepts before it builds a Query for find.
     */
    @Override
    public Set<Class> listFindableTypes(@NrmAuthToken String nrmAuthToken) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(@NrmAuthToken String nrmAuthToken, Class entityType) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.listRelationships(entityType);
    }

    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(@NrmAuthToken String nrmAuthToken, Class entityType) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.listFieldsSupportedForApplyCriteria(entityType);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken String nrmAuthToken) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.listEntitiesSupportedForApplyCriteria();
    }

    /**
     * The value is typed Object because the property is chosen by name at run time. The caller
     * must cast it to the type it expects.
     */
    @Override
    public Object getProperty(@NrmAuthToken String nrmAuthToken, DetachedEntity entity, String propertyName) throws NrmAuthenticationException {
        return delegateForSecuredSharedObjectApiRemote.getProperty(entity, propertyName);
    }

}
