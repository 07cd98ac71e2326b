package com.dalvevan.vfd.entity.placement;

import javax.media.j3d.Transform3D;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.vecmath.Vector3d;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.placement.DetachedRackPlacement;

/**
 * The placement of an item in a rack, at height z (metres) above the rack's base.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "RackPlacement.getAll", query = "SELECT o FROM RackPlacement o")
})
public class RackPlacement extends VfdItemPlacement implements DetachedRackPlacement {

    private static final long serialVersionUID = 1L;

    private double z;

    public RackPlacement with(double z) {
        this.z = z;
        return this;
    }

    /**
     * Copies z from a detached rack placement.
     */
    @Override
    public RackPlacement with(DetachedVfdItemPlacement placement) {
        if (placement instanceof DetachedRackPlacement) {
            z = ((DetachedRackPlacement) placement).getZ();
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
