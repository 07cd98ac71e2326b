package com.dalvevan.vfd.entity.placement;

import javax.media.j3d.Transform3D;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.vecmath.Vector3d;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.placement.DetachedFramePlacement;

/**
 * The placement of an item in a frame, at x across the frame and height z above its base
 * (metres).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "FramePlacement.getAll", query = "SELECT o FROM FramePlacement o")
})
public class FramePlacement extends VfdItemPlacement implements DetachedFramePlacement {

    private static final long serialVersionUID = 1L;

    private double x;

    private double z;

    public FramePlacement with(double x, double z) {
        this.x = x;
        this.z = z;
        return this;
    }

    /**
     * Copies x and z from a detached frame placement.
     */
    @Override
    public FramePlacement with(DetachedVfdItemPlacement placement) {
        if (placement instanceof DetachedFramePlacement) {
            x = ((DetachedFramePlacement) placement).getX();
            z = ((DetachedFramePlacement) placement).getZ();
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

    @Override
    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    /**
     * A shift by x across the frame and a lift by z.
     */
    @Override
    public Transform3D getXform() {
        Transform3D xform = new Transform3D();
        xform.setTranslation(new Vector3d(x, 0, z));
        return xform;
    }
}
