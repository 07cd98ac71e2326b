package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.PortType;

/**
 * Refinement asking that the cable use ports of one port type on the equipment.
 */
public class PortTypeRefinement extends Refinement
{
    private final PortType portType;

    public PortTypeRefinement(Equipment equipment, PortType portType)
    {
        super(equipment);
        this.portType = portType;
    }

    public PortType getPortType()
    {
        return portType;
    }

    @Override
    public String toString()
    {
        return "PortTypeRefinement [equipment=" + getEquipment() + ", portType=" + portType + "]";
    }
}
