package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.ConnectorType;

/**
 * Refinement asking that the cable use connectors of one connector type on the equipment.
 */
public class ConnectorTypeRefinement extends Refinement
{
    private final ConnectorType connectorType;

    public ConnectorTypeRefinement(Equipment equipment, ConnectorType connectorType)
    {
        super(equipment);
        this.connectorType = connectorType;
    }

    public ConnectorType getConnectorType()
    {
        return connectorType;
    }

    @Override
    public String toString()
    {
        return "ConnectorTypeRefinement [equipment=" + getEquipment() + ", connectorType=" + connectorType + "]";
    }
}
