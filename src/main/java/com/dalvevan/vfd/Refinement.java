package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;

/**
 * A user's refinement of automatic cabling, handed to the wiring rules as a fact: a preference
 * that applies to one piece of equipment, or to both ends when the equipment is null.
 */
public abstract class Refinement
{
    private final Equipment equipment;

    /**
     * @param equipment the equipment the refinement applies to, or null for both ends.
     */
    protected Refinement(Equipment equipment)
    {
        this.equipment = equipment;
    }

    /**
     * @return the equipment the refinement applies to, or null for both ends.
     */
    public Equipment getEquipment()
    {
        return equipment;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [equipment=" + equipment + "]";
    }
}
