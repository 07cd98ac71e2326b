package com.dalvevan.vfd.entity.placement;

import javax.media.j3d.Transform3D;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.vecmath.Vector3d;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.placement.DetachedStackPlacement;

/**
 * The placement of a chassis in a stack, at height z (metres) above the stack's base.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "StackPlacement.getAll", query = "SELECT o FROM StackPlacement o")
})
public class StackPlacement extends VfdItemPlacement implements DetachedStackPlacement {

    private static final long serialVersionUID = 1L;

    private double z;

    public StackPlacement with(double z) {
        this.z = z;
        return this;
    }

    /**
     * Copies z from a detached stack placement.
     */
    @Override
    public StackPlacement with(DetachedVfdItemPlacement placement) {
        if (placement instanceof DetachedStackPlacement) {
            z = ((DetachedStackPlacement) placement).getZ();
        }
        return this;
    }

    @Override
    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    /**
     * A lift by z.
     */
    @Override
    public Transform3D getXform() {
        Transform3D xform = new Transform3D();
        xform.setTranslation(new Vector3d(0, 0, z));
        return xform;
    }
}
