/*
 * Value object for one search state tied to a piece of equipment: the connector entered, the
 * connector left and an outer path index. Accessors return the connectors either raw or paired
 * with the equipment as BoundConnectors. equals and hashCode both use the same four stored fields,
 * so a state can serve as a hash key.
 */
package com.dalvevan.traceserver.vfd;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.model.BoundConnector;
import com.dalvevan.vfd.entity.model.Connector;

public class CableState2 extends CableState {

    private final Equipment equipment;
    
    private final Connector inConnector;
    
    private final Connector outConnector;
    
    private final int outerPathIndex;
    
    public CableState2(Equipment equipment,
            int cableStrand, Connector inConnector,
            Connector outConnector,
            int outerPathIndex) {
        super();
        this.equipment = equipment;
        this.inConnector = inConnector;
        this.outConnector = outConnector;
        this.outerPathIndex = outerPathIndex;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    /**
     * Builds a new BoundConnector on each call that pairs the stored equipment with the in
     * connector, so calling setters on the result leaves this state's fields unchanged.
     */
    public BoundConnector getInBoundConnector(){
        return new BoundConnector(equipment, inConnector);
    }
    
    public BoundConnector getOutBoundConnector(){
        return new BoundConnector(equipment, outConnector);
    }
    public Connector getInConnector() {
        return inConnector;
    }

    public Connector getOutConnector() {
        return outConnector;
    }

    public int getOuterPathIndex() {
        return outerPathIndex;
    }

    /**
     * Combines the four fields in the same order that equals checks them, with a null field adding
     * 0, so equal states always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((equipment == null) ? 0 : equipment.hashCode());
        result = prime * result
                + ((inConnector == null) ? 0 : inConnector.hashCode());
        result = prime
                * result
                + ((outConnector == null) ? 0 : outConnector
                        .hashCode());
        result = prime * result + outerPathIndex;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        // Because of the getClass check above, an instance of a subclass never equals a
        // CableState2, which keeps equals symmetric.
        CableState2 other = (CableState2) obj;
        if (equipment == null) {
            if (other.equipment != null)
                return false;
        } else if (!equipment.equals(other.equipment))
            return false;
        if (inConnector == null) {
            if (other.inConnector != null)
                return false;
        } else if (!inConnector.equals(other.inConnector))
            return false;
        if (outConnector == null) {
            if (other.outConnector != null)
                return false;
        } else if (!outConnector
                .equals(other.outConnector))
            return false;
        if (outerPathIndex != other.outerPathIndex)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "CableState2 [equipment=" + equipment + ", inConnector="
                + inConnector + ", outConnector=" + outConnector
                + ", outerPathIndex=" + outerPathIndex + "]";
    }
}
