package com.dalvevan.vfd.entity.model;

import com.dalvevan.vfd.entity.equipment.Equipment;
import com.dalvevan.vfd.entity.equipment.Mating;

import java.io.Serializable;

/**
 * A connector of a model bound to a piece of equipment of that model: the pair identifies one
 * physical connector. Two bound connectors are equal when both parts are equal.
 */
public class BoundConnector implements Serializable {

    private static final long serialVersionUID = 1L;

    private Equipment equipment;

    private Connector connector;

    public BoundConnector(Equipment equipment, Connector connector) {
        this.equipment = equipment;
        this.connector = connector;
    }

    public Equipment getEquipment() {
        return equipment;
    }

    public void setEquipment(Equipment equipment) {
        this.equipment = equipment;
    }

    public Connector getConnector() {
        return connector;
    }

    public void setConnector(Connector connector) {
        this.connector = connector;
    }

    /**
     * The mating of the equipment on this connector, or null when nothing is mated to it.
     */
    public Mating getMating() {
        return equipment == null ? null : equipment.getMatingOnConnector(connector);
    }

    /**
     * Whether something is mated to this connector.
     */
    public boolean isConnected() {
        return getMating() != null;
    }

    /**
     * The bound connector at the other side of this connector's mating, or null when nothing is
     * mated to it.
     */
    public BoundConnector getMatingConnector() {
        Mating mating = getMating();
        return mating == null ? null : mating.getMatingConnector(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BoundConnector)) {
            return false;
        }
        BoundConnector other = (BoundConnector) o;
        return (equipment == null ? other.equipment == null : equipment.equals(other.equipment))
                && (connector == null ? other.connector == null : connector.equals(other.connector));
    }

    @Override
    public int hashCode() {
        return (equipment == null ? 0 : equipment.hashCode()) * 31 + (connector == null ? 0 : connector.hashCode());
    }

    @Override
    public String toString() {
        return "BoundConnector[" + (equipment == null ? null : equipment.getKey()) + ", "
                + (connector == null ? null : connector.getKey()) + "]";
    }
}
