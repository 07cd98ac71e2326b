/*
 * Abstract base for fiber cables that adds mode, classification and quality standard to the cable
 * fields; subclasses first fill the cable fields through CableModel's with and then call this
 * class's three-argument with.
 */
package com.dalvevan.vfd.entity.model;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a fiber cable: fiber mode, classification and quality standard.
 */
@Entity
@NamedQueries({
    // There is no getAll query here; since the class is abstract, these lookups return rows of any
    // concrete fiber subclass.
    @NamedQuery(name = "FiberCableModel.findByName", query = "SELECT m FROM FiberCableModel m WHERE m.name = :name"),
    @NamedQuery(name = "FiberCableModel.findByNameIgnoreCase",
            query = "SELECT m FROM FiberCableModel m WHERE lower(m.name) = lower(:name)")
})
public abstract class FiberCableModel extends CableModel {

    private static final long serialVersionUID = 1L;

    private String mode;

    private String classification;

    private String qualityStandard;

    // Overwrites all three values, null included, and returns this for chaining.
    public FiberCableModel with(String mode, String classification, String qualityStandard) {
        this.mode = mode;
        this.classification = classification;
        this.qualityStandard = qualityStandard;
        return this;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getQualityStandard() {
        return qualityStandard;
    }

    public void setQualityStandard(String qualityStandard) {
        this.qualityStandard = qualityStandard;
    }
}
