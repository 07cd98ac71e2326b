/*
 * Holds a fixed pairing of equipment (null meaning both ends, as Refinement allows) with one
 * connector, which the wiring rules read through the getters.
 */
package com.dalvevan.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * Refinement asking that the cable use one connector of the equipment.
 */
public class ConnectorRefinement extends Refinement
{
    private final Connector connector;

    public ConnectorRefinement(Equipment equipment, Connector connector)
    {
        super(equipment);
        // Stored as given; nothing here checks that the connector belongs to the equipment.
        this.connector = connector;
    }

    public Connector getConnector()
    {
        return connector;
    }

    @Override
    public String toString()
    {
        return "ConnectorRefinement [equipment=" + getEquipment() + ", connector=" + connector + "]";
    }
}
