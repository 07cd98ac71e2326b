package com.dalvevan.vfd.entity.facility;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedElevation;
import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * A named level of a plan (a floor), at height z (metres). An elevation's band runs from its z up
 * to the next elevation's. Elevations are ordered by z.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Elevation.getAll", query = "SELECT o FROM Elevation o"),
    @NamedQuery(name = "Elevation.findByName", query = "SELECT o FROM Elevation o WHERE o.name = :name"),
    @NamedQuery(name = "Elevation.findByNameIgnoreCase",
            query = "SELECT o FROM Elevation o WHERE lower(o.name) = lower(:name)")
})
public class Elevation implements DetachedElevation, Keyed, Comparable<Elevation> {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    @Cascade
    @ManyToOne
    private Plan plan;

    private double z;

    /**
     * Sets the name and height and adds the elevation to the plan.
     */
    public Elevation with(String name, Plan plan, double z) {
        this.name = name;
        this.z = z;
        setPlan(plan);
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        return new Key("elevation", id == null ? 0 : id);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Plan getPlan() {
        return plan;
    }

    /**
     * Moves the elevation to another plan, keeping the plans' elevation sets in step.
     */
    public void setPlan(Plan plan) {
        if (this.plan != null) {
            this.plan.getElevations().remove(this);
        }
        this.plan = plan;
        if (plan != null) {
            plan.getElevations().add(this);
        }
    }

    @Override
    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    @Override
    public int compareTo(Elevation other) {
        return Double.compare(z, other.z);
    }

    @Override
    public String toString() {
        return "Elevation[" + id + ", " + name + ", z=" + z + "]";
    }
}
