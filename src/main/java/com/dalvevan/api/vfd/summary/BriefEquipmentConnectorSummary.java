/*
 * Holds the equipment, connector and connector type that every connector summary shares.
 * BriefDeviceConnectorSummary adds ports, assignments and cards,
 * BriefJunctionArrayConnectorSummary adds the junction, and CableEndSummary lists instances of
 * either for one cable end.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.equipment.DetachedEquipment;
import com.dalvevan.api.vfd.dto.model.DetachedConnector;
import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;

/**
 * Brief summary of a connector of a piece of equipment: the equipment, the connector and its
 * type.
 */
public abstract class BriefEquipmentConnectorSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Typed as general equipment so that one field serves both subclasses; each field is null
     * until its setter runs.
     */
    private DetachedEquipment equipment;

    private DetachedConnector connector;

    private DetachedConnectorType connectorType;

    public DetachedEquipment getEquipment() {
        return equipment;
    }

    public void setEquipment(DetachedEquipment equipment) {
        this.equipment = equipment;
    }

    public DetachedConnector getConnector() {
        return connector;
    }

    public void setConnector(DetachedConnector connector) {
        this.connector = connector;
    }

    public DetachedConnectorType getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(DetachedConnectorType connectorType) {
        this.connectorType = connectorType;
    }
}
