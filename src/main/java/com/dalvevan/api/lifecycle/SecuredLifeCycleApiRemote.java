/*
 * Offers the 34 operations of LifeCycleApiLocal to remote clients with one extra leading String
 * token. Every one of them declares NrmAuthenticationException, including plain reads such as
 * getPrimaryStateNames and isPrimaryStateName. As a remote interface it passes arguments and
 * results by value, so entity objects given to the setters stay unchanged on the client. The
 * methods are declared in a different order from the other two views, so matching them up goes by
 * name and parameter types.
 */
package com.dalvevan.api.lifecycle;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.exception.NrmAuthenticationException;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Token-secured remote view of the life-cycle API: each method takes the session token first and
 * forwards to LifeCycleApiLocal.
 */
@Remote
public interface SecuredLifeCycleApiRemote {

    void deleteLifeCycleState(String authToken, DetachedLifeCycleState owner, DetachedLifeCycleState successor)
            throws NrmAuthenticationException;

    DetachedLifeCycleState findOrCreateLifeCycleState(String authToken, String primaryName,
            String secondaryName) throws NrmAuthenticationException;

    /**
     * Takes only the token, like getPrimaryStateNames, listFindableTypes and
     * listEntitiesSupportedForApplyCriteria.
     */
    List<DetachedLifeCycleState> getAllLifeCycleStates(String authToken) throws NrmAuthenticationException;

    List<DetachedEntity> getLifeCycleChangeImpact(String authToken, DetachedEntity owner,
            DetachedLifeCycleState state) throws NrmAuthenticationException;

    List<DetachedEntity> getLifeCycleChangeImpacts(String authToken, List<DetachedEntity> owners,
            DetachedLifeCycleState state) throws NrmAuthenticationException;

    List<DetachedEntity> getOperationalStatusChangeImpact(String authToken, DetachedEntity owner,
            boolean operational) throws NrmAuthenticationException;

    List<DetachedEntity> getOperationalStatusChangeImpacts(String authToken, List<DetachedEntity> owners,
            boolean operational) throws NrmAuthenticationException;

    List<DetachedEntity> getLifeCycleMoveImpact(String authToken, DetachedEntity owner,
            DetachedEntity successor) throws NrmAuthenticationException;

    DetachedLifeCycleState getLifeCycleState(String authToken, DetachedEntity instance)
            throws NrmAuthenticationException;

    DetachedLifeCycleState getLifeCycleStateByFullName(String authToken, String fullyQualifiedName)
            throws NrmAuthenticationException;

    DetachedLifeCycleState getLifeCycleStateByNames(String authToken, String primaryName, String secondaryName)
            throws NrmAuthenticationException;

    /**
     * Keys come back as deserialized copies, so a lookup with the client's own entities depends on
     * the entity type's equals and hashCode.
     */
    Map<DetachedEntity, DetachedLifeCycleState> getLifeCycleStates(String authToken,
            List<DetachedEntity> instances) throws NrmAuthenticationException;

    List<DetachedLifeCycleState> getLifeCycleStatesByPrimaryStateName(String authToken, String name)
            throws NrmAuthenticationException;

    /**
     * Returns a primitive boolean, so no status can come back as null; getOperationalStatuses
     * gives boxed Boolean values.
     */
    boolean getOperationalStatus(String authToken, DetachedEntity entity) throws NrmAuthenticationException;

    boolean getOperationalStatus(String authToken, DetachedJunctionArray array, DetachedJunction junction)
            throws NrmAuthenticationException;

    /**
     * Identifies the junction by two primitive ints instead of a DetachedJunction object, so
     * neither position can be null.
     */
    boolean getJunctionOperationalStatus(String authToken, DetachedJunctionArray array, int headOrTail,
            int junctionNr) throws NrmAuthenticationException;

    Map<DetachedEntity, Boolean> getOperationalStatuses(String authToken, List<DetachedEntity> entities)
            throws NrmAuthenticationException;

    List<String> getPrimaryStateNames(String authToken) throws NrmAuthenticationException;

    boolean isPrimaryStateName(String authToken, String candidate) throws NrmAuthenticationException;

    /**
     * The entity arrives at the bean as a copy, so the client's instance keeps its old state until
     * it is read again with getLifeCycleState.
     */
    void setLifeCycleState(String authToken, DetachedEntity instance, DetachedLifeCycleState newState)
            throws NrmAuthenticationException;

    void setLifeCycleStates(String authToken, List<DetachedEntity> instances, DetachedLifeCycleState newState)
            throws NrmAuthenticationException;

    void setOperationalStatus(String authToken, DetachedEntity entity, boolean state)
            throws NrmAuthenticationException;

    void setOperationalStatus(String authToken, DetachedJunctionArray array, DetachedJunction junction,
            boolean state) throws NrmAuthenticationException;

    void setJunctionOperationalStatus(String authToken, DetachedJunctionArray array, int headOrTail,
            int cableNumber, boolean state) throws NrmAuthenticationException;

    /**
     * List form of setOperationalStatus, with one status value given for the whole list.
     */
    void setOperationalStatuses(String authToken, List<DetachedEntity> entities, boolean state)
            throws NrmAuthenticationException;

    void updateLifeCycleState(String authToken, DetachedLifeCycleState lifeCycleState)
            throws NrmAuthenticationException;

    /**
     * find(token, null) is ambiguous between this overload and find(String, Query) and does not
     * compile without a cast.
     */
    FindResult find(String authToken, Class<? extends DetachedEntity> type) throws NrmAuthenticationException;

    FindResult find(String authToken, Query query) throws NrmAuthenticationException;

    /**
     * Takes the entity before the query, as find(DetachedEntity, Query) does in the other two
     * views.
     */
    FindResult find(String authToken, DetachedEntity entity, Query query) throws NrmAuthenticationException;

    /**
     * Returns raw Class objects; one of them is what listRelationships and
     * listFieldsSupportedForApplyCriteria take as their Class argument.
     */
    Set<Class> listFindableTypes(String authToken) throws NrmAuthenticationException;

    Set<String> listRelationships(String authToken, Class type) throws NrmAuthenticationException;

    Set<String> listFieldsSupportedForApplyCriteria(String authToken, Class type)
            throws NrmAuthenticationException;

    Set<Class> listEntitiesSupportedForApplyCriteria(String authToken) throws NrmAuthenticationException;

    /**
     * The result is typed only as Object, so the caller casts it to the expected type; as the
     * result of a remote call it has to be serializable to travel.
     */
    Object getProperty(String authToken, DetachedEntity entity, String fieldName)
            throws NrmAuthenticationException;
}
