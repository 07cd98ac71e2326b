package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;

/**
 * An entity that has a life-cycle state and an operational (in/out of service) status, and
 * whose state changes propagate to the objects it depends on.
 */
public interface LifeCycleObject extends DetachedLifeCycleObject {

    @Override
    LifeCycleState getLifeCycleState();

    void setLifeCycleState(LifeCycleState lifeCycleState);

    @Override
    boolean isOutOfService();

    void setOutOfService(boolean outOfService);

    /**
     * The objects that contain this one; their state must be compatible with this one's.
     */
    Set<LifeCycleObject> getDependentLifeCycleContainers();

    /**
     * The objects contained by this one; their state must be compatible with this one's.
     */
    Set<LifeCycleObject> getDependentLifeCycleContainees();
}
