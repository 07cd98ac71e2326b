/*
 * Exposes the life-cycle operations through the remote secured interface by forwarding each call
 * to the local life-cycle bean. Every public method takes an extra leading authToken annotated
 * with @NrmAuthToken and never reads it. It passes the remaining arguments, unchanged and in the
 * same order, to the same-named method on the injected delegate and returns the delegate's result
 * as is. Because the class carries @Interceptors(SecuredApiInterceptor.class), the container
 * routes each of these business calls through that interceptor before the body runs. The bean
 * holds nothing of its own besides the delegate reference, so calls do not depend on each other or
 * on their order.
 */
package com.dalvevan.lifecycle.api.impl;

import com.dalvevan.api.SecuredApi;
import com.dalvevan.api.annotation.NrmAuthToken;
import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.lifecycle.LifeCycleApiLocal;
import com.dalvevan.api.lifecycle.SecuredLifeCycleApiRemote;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;
import com.dalvevan.vnd.api.impl.SecuredApiInterceptor;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@SuppressWarnings("unchecked")
@Stateless(name = "SecuredLifeCycleApi", mappedName = "com.dalvevan.api.lifecycle.SecuredLifeCycleApiRemote")
@Interceptors(SecuredApiInterceptor.class)
public class SecuredLifeCycleApiImpl implements SecuredApi, SecuredLifeCycleApiRemote {

    /**
     * Container-injected local view of the life-cycle service and the sole target of every method
     * below; injection completes before any business method runs, so none of them checks it for
     * null.
     */
    @EJB
    private LifeCycleApiLocal delegateForSecuredLifeCycleApiRemote;

    /**
     * Owner and successor keep their positions when forwarded, so swapping them here would swap
     * their roles in the delegate.
     */
    @Override
    public void deleteLifeCycleState(@NrmAuthToken final String authToken, final DetachedLifeCycleState owner,
            final DetachedLifeCycleState successor) throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.deleteLifeCycleState(owner, successor);
    }

    /**
     * Whether an existing state is returned or a new one created is decided entirely by the
     * delegate; nothing is cached here, so repeated calls each reach it.
     */
    @Override
    public DetachedLifeCycleState findOrCreateLifeCycleState(@NrmAuthToken final String authToken,
            final String primaryName, final String secondaryName) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.findOrCreateLifeCycleState(primaryName, secondaryName);
    }

    @Override
    public List<DetachedLifeCycleState> getAllLifeCycleStates(@NrmAuthToken final String authToken)
        throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getAllLifeCycleStates();
    }

    /**
     * Single-owner form; the list form below calls its own delegate method rather than looping
     * over this one, so results for an empty or null list are whatever the delegate returns.
     */
    @Override
    public List<DetachedEntity> getLifeCycleChangeImpact(@NrmAuthToken final String authToken, final DetachedEntity owner,
            final DetachedLifeCycleState state) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleChangeImpact(owner, state);
    }

    @Override
    public List<DetachedEntity> getLifeCycleChangeImpacts(@NrmAuthToken final String authToken, final List<DetachedEntity> owners,
            final DetachedLifeCycleState state) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleChangeImpacts(owners, state);
    }

    /**
     * The operational flag is forwarded as is; this method itself writes nothing.
     */
    @Override
    public List<DetachedEntity> getOperationalStatusChangeImpact(@NrmAuthToken final String authToken,
            final DetachedEntity owner, final boolean operational) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getOperationalStatusChangeImpact(owner, operational);
    }

    @Override
    public List<DetachedEntity> getOperationalStatusChangeImpacts(@NrmAuthToken final String authToken,
            final List<DetachedEntity> owners, final boolean operational) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getOperationalStatusChangeImpacts(owners, operational);
    }

    /**
     * Unlike the change-impact methods, the second argument here is another entity rather than a
     * state or a flag.
     */
    @Override
    public List<DetachedEntity> getLifeCycleMoveImpact(@NrmAuthToken final String authToken, final DetachedEntity owner,
            final DetachedEntity successor) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleMoveImpact(owner, successor);
    }

    @Override
    public DetachedLifeCycleState getLifeCycleState(@NrmAuthToken final String authToken, final DetachedEntity instance)
        throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleState(instance);
    }

    @Override
    public DetachedLifeCycleState getLifeCycleStateByFullName(@NrmAuthToken final String authToken,
            final String fullyQualifiedName) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleStateByFullName(fullyQualifiedName);
    }

    @Override
    public DetachedLifeCycleState getLifeCycleStateByNames(
        @NrmAuthToken final String authToken,
        final String primaryName,
        final String secondaryName) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleStateByNames(primaryName, secondaryName);
    }

    /**
     * The delegate's map is returned directly; callers look up entries by DetachedEntity equality
     * and hash code, not by position in the input list.
     */
    @Override
    public Map<DetachedEntity, DetachedLifeCycleState> getLifeCycleStates(
        @NrmAuthToken final String authToken,
        final List<DetachedEntity> instances) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleStates(instances);
    }

    @Override
    public List<DetachedLifeCycleState> getLifeCycleStatesByPrimaryStateName(
        @NrmAuthToken final String authToken,
        final String name) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getLifeCycleStatesByPrimaryStateName(name);
    }

    @Override
    public boolean getOperationalStatus(@NrmAuthToken final String authToken, final DetachedEntity entity) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getOperationalStatus(entity);
    }

    /**
     * Overload picked at compile time by argument types: this one identifies the junction by
     * object, while getJunctionOperationalStatus identifies it by head/tail selector and index.
     */
    @Override
    public boolean getOperationalStatus(@NrmAuthToken final String authToken, final DetachedJunctionArray array, final DetachedJunction junction)
            throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getOperationalStatus(array, junction);
    }

    /**
     * headOrTail and junctionNr reach the delegate with no range check in this class, so any
     * rejection of out-of-range values can only come from the delegate or the interceptor.
     */
    @Override
    public boolean getJunctionOperationalStatus(@NrmAuthToken final String authToken, final DetachedJunctionArray array,
            final int headOrTail, final int junctionNr) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getJunctionOperationalStatus(array, headOrTail, junctionNr);
    }

    /**
     * Batch form of getOperationalStatus returning one Boolean per entity, keyed like
     * getLifeCycleStates.
     */
    @Override
    public Map<DetachedEntity, Boolean> getOperationalStatuses(@NrmAuthToken final String authToken, final List<DetachedEntity> entities)
            throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getOperationalStatuses(entities);
    }

    @Override
    public List<String> getPrimaryStateNames(@NrmAuthToken final String authToken) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getPrimaryStateNames();
    }

    @Override
    public boolean isPrimaryStateName(@NrmAuthToken final String authToken, final String candidate)
        throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.isPrimaryStateName(candidate);
    }

    /**
     * The setters return nothing, so a failure reaches the caller only as an exception from the
     * delegate or the interceptor.
     */
    @Override
    public void setLifeCycleState(
        @NrmAuthToken final String authToken,
        final DetachedEntity instance,
        final DetachedLifeCycleState newState) throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.setLifeCycleState(instance, newState);
    }

    @Override
    public void setLifeCycleStates(
        @NrmAuthToken final String authToken,
        final List<DetachedEntity> instances,
        final DetachedLifeCycleState newState) throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.setLifeCycleStates(instances, newState);
    }

    @Override
    public void setOperationalStatus(@NrmAuthToken final String authToken, final DetachedEntity entity, final boolean state)
            throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.setOperationalStatus(entity, state);
    }

    @Override
    public void setOperationalStatus(@NrmAuthToken final String authToken, final DetachedJunctionArray array,
            final DetachedJunction junction, final boolean state) throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.setOperationalStatus(array, junction, state);
    }

    /**
     * The integer selector and number are forwarded without checks, together with the new flag, in
     * the same order they arrive.
     */
    @Override
    public void setJunctionOperationalStatus(@NrmAuthToken final String authToken, final DetachedJunctionArray array,
            final int headOrTail, final int cableNumber, final boolean state)
        throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.setJunctionOperationalStatus(array, headOrTail, cableNumber, state);
    }

    @Override
    public void setOperationalStatuses(
        @NrmAuthToken final String authToken,
        final List<DetachedEntity> entities, 
        final boolean state) throws NrmAuthenticationException {
            delegateForSecuredLifeCycleApiRemote.setOperationalStatuses(entities, state);
    }

    @Override
    public void updateLifeCycleState(@NrmAuthToken final String authToken, final DetachedLifeCycleState lifeCycleState)
        throws NrmAuthenticationException {
        delegateForSecuredLifeCycleApiRemote.updateLifeCycleState(lifeCycleState);
    }

    /**
     * The three find overloads differ only in what narrows the search: an entity type, a Query, or
     * a Query applied to a given entity; the fully qualified FindResult is the same type as the
     * imported one.
     */
    @Override
    public com.dalvevan.api.vnd.query.FindResult find(
        @NrmAuthToken final String authToken,
        final Class<? extends DetachedEntity> type) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.find(type);
    }

    @Override
    public com.dalvevan.api.vnd.query.FindResult find(@NrmAuthToken final String authToken, final Query query)
        throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.find(query);
    }

    @Override
    public com.dalvevan.api.vnd.query.FindResult find(
        @NrmAuthToken final String authToken,
        final DetachedEntity entity,
        final Query query) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.find(entity, query);
    }

    /**
     * Returns a set of raw Class objects, so callers get no generic information about the listed
     * types.
     */
    @Override
    public Set<Class> listFindableTypes(@NrmAuthToken final String authToken) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.listFindableTypes();
    }

    @Override
    public Set<String> listRelationships(@NrmAuthToken final String authToken, final Class type) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.listRelationships(type);
    }

    /**
     * Per-type field names and the entity list below describe what the apply-criteria feature
     * accepts; both come straight from the delegate.
     */
    @Override
    public Set<String> listFieldsSupportedForApplyCriteria(
        @NrmAuthToken final String authToken,
        final Class type) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.listFieldsSupportedForApplyCriteria(type);
    }

    @Override
    public Set<Class> listEntitiesSupportedForApplyCriteria(@NrmAuthToken final String authToken)
        throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.listEntitiesSupportedForApplyCriteria();
    }

    /**
     * The value comes back as a plain Object, so the caller must know the field's type and cast.
     */
    @Override
    public Object getProperty(
        @NrmAuthToken final String authToken,
        final DetachedEntity entity,
        final String fieldName) throws NrmAuthenticationException {
        return delegateForSecuredLifeCycleApiRemote.getProperty(entity, fieldName);
    }
}
