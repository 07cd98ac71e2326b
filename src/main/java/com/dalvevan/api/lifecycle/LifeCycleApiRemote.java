/*
 * Declares the EJB remote business interface of the life-cycle bean, method for method the same as
 * LifeCycleApiLocal. Remote calls pass arguments and results by value through serialization, and
 * every returned object is a fresh copy. An entity handed to a setter therefore keeps its old
 * values on the caller's side and has to be read again to see the change.
 */
package com.dalvevan.api.lifecycle;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vfd.dto.equipment.DetachedJunctionArray;
import com.dalvevan.api.vfd.dto.model.DetachedJunction;
import com.dalvevan.api.vnd.dto.lifecycle.DetachedLifeCycleState;
import com.dalvevan.api.vnd.query.FindResult;
import com.dalvevan.api.vnd.query.Query;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote view of the life-cycle API bean: life-cycle states and the state and operational status
 * of entities.
 */
@Remote
public interface LifeCycleApiRemote {

    void deleteLifeCycleState(DetachedLifeCycleState lifeCycleState, DetachedLifeCycleState replacementState);

    /**
     * find(null) is ambiguous between this overload and find(Query), so a null argument needs a
     * cast to compile.
     */
    FindResult find(Class<? extends DetachedEntity> entityType);

    FindResult find(DetachedEntity parent, Query subquery);

    FindResult find(Query query);

    DetachedLifeCycleState findOrCreateLifeCycleState(String primaryStateName, String name);

    List<DetachedLifeCycleState> getAllLifeCycleStates();

    List<DetachedEntity> getLifeCycleChangeImpact(DetachedEntity detachedEntity,
            DetachedLifeCycleState detachedProposedState);

    List<DetachedEntity> getLifeCycleChangeImpacts(List<DetachedEntity> detachedEntities,
            DetachedLifeCycleState detachedProposedState);

    List<DetachedEntity> getLifeCycleMoveImpact(DetachedEntity detachedEntity,
            DetachedEntity detachedProposedParent);

    DetachedLifeCycleState getLifeCycleState(DetachedEntity entity);

    DetachedLifeCycleState getLifeCycleStateByFullName(String fullName);

    DetachedLifeCycleState getLifeCycleStateByNames(String primaryStateName, String name);

    /**
     * The keys come back as deserialized copies, so looking up the caller's own entity objects
     * finds an entry only when the entity type's equals and hashCode match copies by value.
     */
    Map<DetachedEntity, DetachedLifeCycleState> getLifeCycleStates(List<DetachedEntity> entities);

    List<DetachedLifeCycleState> getLifeCycleStatesByPrimaryStateName(String primaryStateName);

    boolean getOperationalStatus(DetachedEntity entity);

    boolean getOperationalStatus(DetachedJunctionArray dJunctionArray, DetachedJunction dJunction);

    /**
     * Identifies the junction by two primitive ints, so the client needs no DetachedJunction
     * object and neither position can be null.
     */
    boolean getJunctionOperationalStatus(DetachedJunctionArray dJunctionArray, int row, int col);

    List<DetachedEntity> getOperationalStatusChangeImpact(DetachedEntity detachedEntity,
            boolean proposedOutOfService);

    List<DetachedEntity> getOperationalStatusChangeImpacts(List<DetachedEntity> detachedEntities,
            boolean proposedOutOfService);

    /**
     * Same key rule as getLifeCycleStates; the values are boxed Boolean, unlike the primitive
     * result of getOperationalStatus.
     */
    Map<DetachedEntity, Boolean> getOperationalStatuses(List<DetachedEntity> entities);

    List<String> getPrimaryStateNames();

    Object getProperty(DetachedEntity entity, String name);

    boolean isPrimaryStateName(String name);

    Set<Class> listEntitiesSupportedForApplyCriteria();

    Set<String> listFieldsSupportedForApplyCriteria(Class entityType);

    Set<Class> listFindableTypes();

    Set<String> listRelationships(Class entityType);

    /**
     * The entity reaches the bean as a copy, so the caller's object is not updated;
     * getLifeCycleState reads the new state back.
     */
    void setLifeCycleState(DetachedEntity entity, DetachedLifeCycleState detachedState);

    void setLifeCycleStates(List<DetachedEntity> entities, DetachedLifeCycleState detachedState);

    void setOperationalStatus(DetachedEntity entity, boolean outOfService);

    void setOperationalStatus(DetachedJunctionArray dJunctionArray, DetachedJunction dJunction,
            boolean outOfService);

    void setJunctionOperationalStatus(DetachedJunctionArray dJunctionArray, int row, int col,
            boolean outOfService);

    void setOperationalStatuses(List<DetachedEntity> entities, boolean outOfService);

    void updateLifeCycleState(DetachedLifeCycleState state);
}
