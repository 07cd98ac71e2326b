/*
 * Local EJB business view of the life-cycle logic, implemented by LifeCycleLogic. The get...Impact
 * methods return the objects a change would affect without modifying anything; the set... methods
 * apply such changes.
 */
package com.dalvevan.lifecycle;

import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;

import java.util.List;
import java.util.Set;

import javax.ejb.Local;

@Local
public interface LifeCycleLogicLocal {

    void deleteLifeCycleState(LifeCycleState lifeCycleState, LifeCycleState replacementState);

    /**
     * Each singular impact method wraps its entity in a one-element set and returns what the
     * matching set form returns.
     */
    Set<LifeCycleObject> getLifeCycleChangeImpact(LifeCycleObject entity, LifeCycleState proposedState);

    Set<LifeCycleObject> getLifeCycleChangeImpacts(Set<LifeCycleObject> entities, LifeCycleState proposedState);

    List<LifeCycleObject> getLifeCycleChildren(LifeCycleObject parent);

    /**
     * The result leaves out the child itself.
     */
    Set<LifeCycleObject> getLifeCycleMoveImpact(LifeCycleObject child, LifeCycleObject proposedParent);

    Set<LifeCycleObject> getOperationalStatusChangeImpact(LifeCycleObject entity, boolean proposedOutOfService);

    Set<LifeCycleObject> getOperationalStatusChangeImpacts(Set<LifeCycleObject> entities, boolean proposedOutOfService);

    LifeCycleState getSketchState();

    void renameLifeCycleState(LifeCycleState state, String newPrimaryStateName, String newName);

    void setLifeCycleState(LifeCycleObject entity, LifeCycleState state);

    void setLifeCycleStates(List<LifeCycleObject> entities, LifeCycleState state);

    void setOperationalStatuses(List<LifeCycleObject> entities, boolean outOfService);
}
