package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedFiberBundleCableModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a fiber bundle cable: a cable of several fiber strands.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "FiberBundleCableModel.getAll", query = "SELECT m FROM FiberBundleCableModel m"),
    @NamedQuery(name = "FiberBundleCableModel.findByName", query = "SELECT m FROM FiberBundleCableModel m WHERE m.name = :name"),
    @NamedQuery(name = "FiberBundleCableModel.findByNameIgnoreCase",
            query = "SELECT m FROM FiberBundleCableModel m WHERE lower(m.name) = lower(:name)")
})
public class FiberBundleCableModel extends FiberCableModel implements DetachedFiberBundleCableModel {

    private static final long serialVersionUID = 1L;

    private int numberStrands;

    public FiberBundleCableModel with(int numberStrands) {
        this.numberStrands = numberStrands;
        return this;
    }

    /**
     * Copies the editable values (the cable values, the fiber values and the strand count) of a
     * detached copy.
     */
    public FiberBundleCableModel with(DetachedFiberBundleCableModel model) {
        super.with(model);
        with(model.getMode(), model.getClassification(), model.getQualityStandard());
        this.numberStrands = model.getNumberStrands();
        return this;
    }

    @Override
    public int getNumberStrands() {
        return numberStrands;
    }

    public void setNumberStrands(int numberStrands) {
        this.numberStrands = numberStrands;
    }
}
