package com.dalvevan.vfd.entity.equipment;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import com.dalvevan.vfd.entity.model.Junction;

/**
 * An operational status (in/out of service) override of one junction of a junction array; stored
 * only while the junction's status differs from its array's.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class JunctionOperationalStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private JunctionArray junctionArray;

    @ManyToOne
    private Junction junction;

    private boolean outOfService;

    /**
     * Overrides the status of the junction of the array.
     */
    public JunctionOperationalStatus with(JunctionArray junctionArray, Junction junction, boolean outOfService) {
        this.junctionArray = junctionArray;
        this.junction = junction;
        this.outOfService = outOfService;
        return this;
    }

    public Long getId() {
        return id;
    }

    public JunctionArray getJunctionArray() {
        return junctionArray;
    }

    public Junction getJunction() {
        return junction;
    }

    public boolean isOutOfService() {
        return outOfService;
    }

    @Override
    public String toString() {
        return "JunctionOperationalStatus[" + id + "]";
    }
}
