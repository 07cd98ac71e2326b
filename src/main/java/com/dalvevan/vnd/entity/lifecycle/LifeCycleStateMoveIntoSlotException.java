package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

import com.dalvevan.api.vnd.Key;

/**
 * A deferred insertion of a card into a slot of a device.
 */
public class LifeCycleStateMoveIntoSlotException extends LifeCycleStateMoveException {

    private static final long serialVersionUID = 1L;

    private Key slotKey;

    public LifeCycleStateMoveIntoSlotException(LifeCycleObject child, LifeCycleObject parent, Set<LifeCycleObject> impact) {
        super(child, parent, impact);
    }

    /**
     * Records the slot of the insertion to retry.
     */
    public LifeCycleStateMoveIntoSlotException addCardToSlot(Key slotKey) {
        this.slotKey = slotKey;
        return this;
    }

    public Key getSlotKey() {
        return slotKey;
    }
}
