/*
 * Holds a fixed pairing of equipment (null meaning both ends, as Refinement allows) with one cable
 * model, which the wiring rules read through the getters.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.CableModel;

/**
 * Refinement asking for cables of one cable model.
 */
public class CableModelRefinement extends Refinement
{
    private final CableModel cableModel;

    public CableModelRefinement(Equipment equipment, CableModel cableModel)
    {
        super(equipment);
        // Stored as given, null included; toString prints it as is.
        this.cableModel = cableModel;
    }

    public CableModel getCableModel()
    {
        return cableModel;
    }

    @Override
    public String toString()
    {
        return "CableModelRefinement [equipment=" + getEquipment() + ", cableModel=" + cableModel + "]";
    }
}
