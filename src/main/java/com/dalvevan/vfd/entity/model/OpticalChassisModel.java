/*
 * Persists the optical variant of a chassis model, adding a dB loss to what ChassisModel keeps.
 * with(double) sets only the loss. The detached-copy overload first runs copyNameAndSize and then
 * takes the loss.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedOpticalChassisModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of an optical chassis, which carries a dB loss.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "OpticalChassisModel.getAll", query = "SELECT m FROM OpticalChassisModel m"),
    @NamedQuery(name = "OpticalChassisModel.findByName", query = "SELECT m FROM OpticalChassisModel m WHERE m.name = :name"),
    @NamedQuery(name = "OpticalChassisModel.findByNameIgnoreCase",
            query = "SELECT m FROM OpticalChassisModel m WHERE lower(m.name) = lower(:name)")
})
public class OpticalChassisModel extends ChassisModel implements DetachedOpticalChassisModel {

    private static final long serialVersionUID = 1L;

    private double dbLoss;

    public double getDbLoss() {
        return dbLoss;
    }

    public void setDbLoss(double dbLoss) {
        this.dbLoss = dbLoss;
    }

    // Returns this so the call can be chained with the other builder calls.
    public OpticalChassisModel with(double dbLoss) {
        this.dbLoss = dbLoss;
        return this;
    }

    /**
     * Copies the editable values (name, size and dB loss) of a detached copy.
     */
    public OpticalChassisModel with(DetachedOpticalChassisModel model) {
        copyNameAndSize(model);
        this.dbLoss = model.getDbLoss();
        return this;
    }
}
