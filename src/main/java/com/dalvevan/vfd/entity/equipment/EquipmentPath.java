package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A leg of a cable route that ends (or starts) at a piece of equipment.
 */
@Entity
public class EquipmentPath extends Path {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Equipment equipment;

    /**
     * Makes this leg number sequence of the cable's route, at the equipment.
     */
    public EquipmentPath with(int sequence, Cable cable, Equipment equipment) {
        this.equipment = equipment;
        setLeg(sequence, cable);
        return this;
    }

    public Equipment getEquipment() {
        return equipment;
    }
}
