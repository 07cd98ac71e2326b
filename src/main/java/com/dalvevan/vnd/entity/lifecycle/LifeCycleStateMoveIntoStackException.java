package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

import com.dalvevan.vfd.entity.equipment.Stack;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * A deferred insertion of a chassis into a stack at a height.
 */
public class LifeCycleStateMoveIntoStackException extends LifeCycleStateMoveException {

    private static final long serialVersionUID = 1L;

    private double z;

    public LifeCycleStateMoveIntoStackException(LifeCycleObject child, Stack parent, Set<LifeCycleObject> impact) {
        super(child, parent, impact);
    }

    /**
     * Records the arguments of the stack insertion to retry.
     */
    public LifeCycleStateMoveIntoStackException insertItem(Stack stack, VfdItem item, double z) {
        this.z = z;
        return this;
    }

    public double getZ() {
        return z;
    }
}
