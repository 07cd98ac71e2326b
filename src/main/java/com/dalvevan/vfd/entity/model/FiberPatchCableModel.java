package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedFiberPatchCableModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a fiber patch cable: a fiber cable of fixed length and dB loss.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "FiberPatchCableModel.getAll", query = "SELECT m FROM FiberPatchCableModel m"),
    @NamedQuery(name = "FiberPatchCableModel.findByName", query = "SELECT m FROM FiberPatchCableModel m WHERE m.name = :name"),
    @NamedQuery(name = "FiberPatchCableModel.findByNameIgnoreCase",
            query = "SELECT m FROM FiberPatchCableModel m WHERE lower(m.name) = lower(:name)")
})
public class FiberPatchCableModel extends FiberCableModel implements DetachedFiberPatchCableModel {

    private static final long serialVersionUID = 1L;

    private double dbLoss;

    /** The length of the patch cable, kept apart from the generic cable length. */
    @Column(name = "patchLength")
    private double patchLength;

    public FiberPatchCableModel with(double dbLoss, double length) {
        this.dbLoss = dbLoss;
        this.patchLength = length;
        return this;
    }

    /**
     * Copies the editable values (the cable values, the fiber values, the dB loss and the patch
     * length) of a detached copy; the generic cable length is kept.
     */
    public FiberPatchCableModel with(DetachedFiberPatchCableModel model) {
        with(model.getName(), model.getDiameter(), super.getLength(), model.getDensity());
        with(model.getMode(), model.getClassification(), model.getQualityStandard());
        return with(model.getDbLoss(), model.getLength());
    }

    @Override
    public double getDbLoss() {
        return dbLoss;
    }

    public void setDbLoss(double dbLoss) {
        this.dbLoss = dbLoss;
    }

    /**
     * The patch length.
     */
    @Override
    public double getLength() {
        return patchLength;
    }

    /**
     * Sets the patch length.
     */
    @Override
    public void setLength(double length) {
        this.patchLength = length;
    }
}
