package com.dalvevan.vfd.entity.equipment;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

/**
 * One leg of the route of a cable; the legs of a cable are ordered by their sequence number.
 * Subclasses say what the leg is: an end at a piece of equipment, a free polyline, or a run
 * through a raceway.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class Path implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private int sequence;

    @ManyToOne
    private Cable cable;

    /**
     * Makes this leg number sequence of the cable's route and registers it with the cable.
     */
    protected void setLeg(int sequence, Cable cable) {
        this.sequence = sequence;
        this.cable = cable;
        if (cable != null) {
            cable.addToPaths(this);
        }
    }

    public Long getId() {
        return id;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public Cable getCable() {
        return cable;
    }

    public void setCable(Cable cable) {
        this.cable = cable;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + sequence + "]";
    }
}
