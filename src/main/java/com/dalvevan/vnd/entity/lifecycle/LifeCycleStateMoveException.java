package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

/**
 * Thrown when moving an object into a container would change the life-cycle state of other
 * objects. It carries the child, the proposed parent, the impacted objects and (in the
 * subclasses) the arguments of the deferred move, so that the move can be retried once the user
 * accepts the impact.
 */
public class LifeCycleStateMoveException extends Exception {

    private static final long serialVersionUID = 1L;

    private final LifeCycleObject child;

    private final LifeCycleObject parent;

    private final Set<LifeCycleObject> impact;

    public LifeCycleStateMoveException(LifeCycleObject child, LifeCycleObject parent, Set<LifeCycleObject> impact) {
        super("Moving " + child + " into " + parent + " changes the life-cycle state of " + impact.size() + " object(s)");
        this.child = child;
        this.parent = parent;
        this.impact = impact;
    }

    /**
     * The object being moved.
     */
    public LifeCycleObject getChild() {
        return child;
    }

    /**
     * The container it is being moved into.
     */
    public LifeCycleObject getParent() {
        return parent;
    }

    /**
     * The objects whose life-cycle state the move would change.
     */
    public Set<LifeCycleObject> getImpact() {
        return impact;
    }
}
