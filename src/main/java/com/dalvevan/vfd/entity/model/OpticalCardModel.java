package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedOpticalCardModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of an optical card, which carries a dB loss.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "OpticalCardModel.getAll", query = "SELECT m FROM OpticalCardModel m"),
    @NamedQuery(name = "OpticalCardModel.findByName", query = "SELECT m FROM OpticalCardModel m WHERE m.name = :name"),
    @NamedQuery(name = "OpticalCardModel.findByNameIgnoreCase",
            query = "SELECT m FROM OpticalCardModel m WHERE lower(m.name) = lower(:name)")
})
public class OpticalCardModel extends CardModel implements DetachedOpticalCardModel {

    private static final long serialVersionUID = 1L;

    private double dbLoss;

    public double getDbLoss() {
        return dbLoss;
    }

    public void setDbLoss(double dbLoss) {
        this.dbLoss = dbLoss;
    }

    public OpticalCardModel with(double dbLoss) {
        this.dbLoss = dbLoss;
        return this;
    }

    /**
     * Copies the editable values of a detached copy, as for a card model, and the dB loss.
     */
    public OpticalCardModel with(DetachedOpticalCardModel model) {
        super.with(model);
        this.dbLoss = model.getDbLoss();
        return this;
    }
}
