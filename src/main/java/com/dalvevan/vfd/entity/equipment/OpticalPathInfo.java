package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedOpticalPathInfo;
import com.dalvevan.vfd.entity.model.Connector;

/**
 * The optical loss (dB) of the path between two bound connectors.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "OpticalPathInfo.getAll", query = "SELECT o FROM OpticalPathInfo o"),
    @NamedQuery(name = "OpticalPathInfo.findByEnds",
            query = "SELECT o FROM OpticalPathInfo o WHERE o.aEquipment = :aEquipment"
                    + " AND o.aConnector = :aConnector AND o.zEquipment = :zEquipment"
                    + " AND o.zConnector = :zConnector")
})
public class OpticalPathInfo extends PathInfo implements DetachedOpticalPathInfo {

    private static final long serialVersionUID = 1L;

    private double dbLoss;

    /**
     * Sets the loss.
     */
    public OpticalPathInfo with(double dbLoss) {
        this.dbLoss = dbLoss;
        return this;
    }

    /**
     * Sets the loss of the path from aConnector of aEquipment to zConnector of zEquipment.
     */
    public OpticalPathInfo with(double dbLoss, Equipment aEquipment, Connector aConnector, Equipment zEquipment,
            Connector zConnector) {
        this.dbLoss = dbLoss;
        setEnds(aEquipment, aConnector, zEquipment, zConnector);
        return this;
    }

    /**
     * Copies the loss of a detached copy of this path info.
     */
    public OpticalPathInfo with(DetachedOpticalPathInfo opticalPathInfo) {
        this.dbLoss = opticalPathInfo.getDbLoss();
        return this;
    }

    public double getDbLoss() {
        return dbLoss;
    }

    public void setDbLoss(double dbLoss) {
        this.dbLoss = dbLoss;
    }
}
