package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * A deferred insertion of an item into a rack at a mount position.
 */
public class LifeCycleStateMoveIntoRackException extends LifeCycleStateMoveException {

    private static final long serialVersionUID = 1L;

    private int pos;

    private boolean adjust;

    public LifeCycleStateMoveIntoRackException(LifeCycleObject child, Rack parent, Set<LifeCycleObject> impact) {
        super(child, parent, impact);
    }

    /**
     * Records the arguments of the rack insertion to retry.
     */
    public LifeCycleStateMoveIntoRackException insertItem(Rack rack, VfdItem item, int pos, boolean adjust) {
        this.pos = pos;
        this.adjust = adjust;
        return this;
    }

    public int getPos() {
        return pos;
    }

    public boolean getAdjust() {
        return adjust;
    }
}
