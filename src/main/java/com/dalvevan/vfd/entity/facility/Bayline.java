package com.dalvevan.vfd.entity.facility;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedBayline;

/**
 * A row along which equipment is lined up (a bay line), placed on a plan. Items sit at an x offset
 * along its length; it is left-handed when it extends to the left (positive local y) of its
 * direction, and front-aligned when items line up with their fronts on it.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Bayline.getAll", query = "SELECT o FROM Bayline o"),
    @NamedQuery(name = "Bayline.findByName", query = "SELECT o FROM Bayline o WHERE o.name = :name"),
    @NamedQuery(name = "Bayline.findByNameIgnoreCase",
            query = "SELECT o FROM Bayline o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "Bayline.findOnPlan",
            query = "SELECT DISTINCT o FROM Bayline o JOIN o.containers p WHERE p.container = :plan"),
    @NamedQuery(name = "Bayline.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Bayline o JOIN o.containers p WHERE p.container = :plan"
                    + " AND lower(o.name) = lower(:name)"),
    @NamedQuery(name = "Bayline.listItemsInOrder",
            query = "SELECT p.item FROM BaylineLocation p WHERE p.container = :bayline ORDER BY p.x"),
    @NamedQuery(name = "Bayline.listLocationsInOrder",
            query = "SELECT p FROM BaylineLocation p WHERE p.container = :bayline ORDER BY p.x")
})
public class Bayline extends VfdContainer implements DetachedBayline {

    private static final long serialVersionUID = 1L;

    private double length;

    private double width;

    private double spacing;

    private boolean leftHand = true;

    private boolean frontAligned = true;

    public Bayline with(double length) {
        this.length = length;
        return this;
    }

    /**
     * Copies the user's names, the size, spacing and orientation from a detached copy.
     */
    public Bayline with(DetachedBayline bayline) {
        copyUserNames(bayline);
        length = bayline.getLength();
        width = bayline.getWidth();
        spacing = bayline.getSpacing();
        leftHand = bayline.isLeftHand();
        frontAligned = bayline.isFrontAligned();
        return this;
    }

    @Override
    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    @Override
    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    @Override
    public boolean isLeftHand() {
        return leftHand;
    }

    public void setLeftHand(boolean leftHand) {
        this.leftHand = leftHand;
    }

    @Override
    public boolean isFrontAligned() {
        return frontAligned;
    }

    public void setFrontAligned(boolean frontAligned) {
        this.frontAligned = frontAligned;
    }
}
