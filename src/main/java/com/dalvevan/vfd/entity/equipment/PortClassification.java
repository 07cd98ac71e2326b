package com.dalvevan.vfd.entity.equipment;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.security.entity.Classification;
import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * A classification override of one port of a device. A port with overrides has exactly the
 * classifications of its overrides instead of its device's; an override without a
 * classification stands for a port with no classification.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "PortClassification.findByClassification",
            query = "SELECT o FROM PortClassification o WHERE o.classification = :classification")
})
public class PortClassification implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private Device device;

    @ManyToOne
    private PortDescription portDescription;

    @ManyToOne
    private Classification classification;

    /**
     * Makes this an override of the given port of the device, without a classification yet.
     */
    public PortClassification with(Device device, PortDescription portDescription) {
        this.device = device;
        this.portDescription = portDescription;
        return this;
    }

    /**
     * Sets the classification of the override.
     */
    public PortClassification with(Classification classification) {
        this.classification = classification;
        return this;
    }

    public Long getId() {
        return id;
    }

    public Device getDevice() {
        return device;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    public void setPortDescription(PortDescription portDescription) {
        this.portDescription = portDescription;
    }

    public Classification getClassification() {
        return classification;
    }

    public void setClassification(Classification classification) {
        this.classification = classification;
    }

    @Override
    public String toString() {
        return "PortClassification[" + id + "]";
    }
}
