package com.dalvevan.vnd.entity.lifecycle;

import java.util.Set;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.vfd.entity.equipment.Mast;

/**
 * A deferred mounting of equipment on a mast at a height.
 */
public class LifeCycleStateMoveIntoMastException extends LifeCycleStateMoveException {

    private static final long serialVersionUID = 1L;

    private double z;

    public LifeCycleStateMoveIntoMastException(LifeCycleObject child, Mast parent, Set<LifeCycleObject> impact) {
        super(child, parent, impact);
    }

    /**
     * Records the height of the mounting to retry (the equipment is always centred on the mast).
     */
    public LifeCycleStateMoveIntoMastException addEquipmentToMast(Key equipmentKey, Key mastKey, double x, double y, double z) {
        this.z = z;
        return this;
    }

    public double getZ() {
        return z;
    }
}
