package com.dalvevan.vfd.entity.facility;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.facility.DetachedPlan;

/**
 * A floor plan: the container of everything laid out in one building or site, in plan
 * coordinates (metres), split vertically into elevations.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Plan.getAll", query = "SELECT o FROM Plan o"),
    @NamedQuery(name = "Plan.getAllUnplaced", query = "SELECT o FROM Plan o WHERE o.containers IS EMPTY"),
    @NamedQuery(name = "Plan.findByName", query = "SELECT o FROM Plan o WHERE o.name = :name"),
    @NamedQuery(name = "Plan.findByNameIgnoreCase",
            query = "SELECT o FROM Plan o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "Plan.findOnMap",
            query = "SELECT DISTINCT o FROM Plan o JOIN o.containers p WHERE p.container = :map"),
    @NamedQuery(name = "Plan.findOnMapByNameIC",
            query = "SELECT DISTINCT o FROM Plan o JOIN o.containers p WHERE p.container = :map"
                    + " AND lower(o.name) = lower(:name)")
})
public class Plan extends VfdContainer implements DetachedPlan {

    private static final long serialVersionUID = 1L;

    /**
     * The bearing of north in plan axes, in degrees clockwise from the plan's y axis: subtracted
     * from a bearing measured in plan axes it gives the geographic bearing.
     */
    private double bearing;

    @OneToMany(mappedBy = "plan")
    private Set<Elevation> elevations = new HashSet<>();

    /**
     * Names the new plan (its auto display name).
     */
    public Plan with(String name) {
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the user's names and the bearing from a detached copy.
     */
    public Plan with(DetachedPlan plan) {
        copyUserNames(plan);
        bearing = plan.getBearing();
        return this;
    }

    @Override
    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public Set<Elevation> getElevations() {
        return elevations;
    }
}
