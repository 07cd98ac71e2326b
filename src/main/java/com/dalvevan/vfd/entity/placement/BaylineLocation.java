/*
 * Placement of an item along a bayline, held as a single distance x, which the placement turns
 * into a translation along the x axis. The with methods set that distance directly, copy it from a
 * detached location, or link item and container through the base class.
 */
package com.dalvevan.vfd.entity.placement;

import javax.media.j3d.Transform3D;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.vecmath.Vector3d;

import com.dalvevan.api.vfd.dto.facility.DetachedBaylineLocation;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;

/**
 * The placement of an item on a bayline, at a distance x (metres) along it.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "BaylineLocation.getAll", query = "SELECT o FROM BaylineLocation o")
})
public class BaylineLocation extends VfdItemPlacement implements DetachedBaylineLocation {

    private static final long serialVersionUID = 1L;

    private double x;

    public BaylineLocation with(double x) {
        this.x = x;
        return this;
    }

    @Override
    public BaylineLocation with(VfdItem item, VfdContainer container) {
        // Overridden only to narrow the return type, so a chain can continue with with(x).
        super.with(item, container);
        return this;
    }

    /**
     * Copies x from a detached bayline location.
     */
    @Override
    public BaylineLocation with(DetachedVfdItemPlacement placement) {
        // Any other placement type leaves x unchanged, and item and container are never touched
        // here.
        if (placement instanceof DetachedBaylineLocation) {
            x = ((DetachedBaylineLocation) placement).getX();
        }
        return this;
    }

    @Override
    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    /**
     * A shift by x along the bayline.
     */
    @Override
    public Transform3D getXform() {
        Transform3D xform = new Transform3D();
        // For example, x = 2.5 gives the translation (2.5, 0, 0), with y and z left at 0.
        xform.setTranslation(new Vector3d(x, 0, 0));
        return xform;
    }
}
