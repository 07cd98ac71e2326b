package com.dalvevan.vfd.entity.facility;

import javax.media.j3d.Transform3D;
import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.vecmath.Vector3d;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemLocation;
import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

/**
 * The placement of an item at a free position on a plan, map or mast: a position (metres) and an
 * orientation. The stored transform holds the orientation; its translation is always the
 * position.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "VfdItemLocation.getAll", query = "SELECT o FROM VfdItemLocation o")
})
public class VfdItemLocation extends VfdItemPlacement implements DetachedVfdItemLocation {

    private static final long serialVersionUID = 1L;

    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "x", column = @Column(name = "x", nullable = true)),
        @AttributeOverride(name = "y", column = @Column(name = "y", nullable = true)),
        @AttributeOverride(name = "z", column = @Column(name = "z", nullable = true))
    })
    private Vector3D position = new Vector3D();

    /**
     * The orientation as a row-major 4x4 matrix, or null for none.
     */
    @Column(length = 1024)
    private double[] xform;

    /**
     * Copies the position and the orientation of another location.
     */
    public VfdItemLocation with(DetachedVfdItemLocation location) {
        Vector3D p = location.getPosition();
        position = p == null ? new Vector3D() : new Vector3D(p.getX(), p.getY(), p.getZ());
        setXform(location.getXform());
        return this;
    }

    /**
     * Copies the position and the orientation from a detached location.
     */
    @Override
    public VfdItemLocation with(DetachedVfdItemPlacement placement) {
        if (placement instanceof DetachedVfdItemLocation) {
            with((DetachedVfdItemLocation) placement);
        }
        return this;
    }

    @Override
    public Vector3D getPosition() {
        return position;
    }

    public void setPosition(Vector3D position) {
        this.position = position;
    }

    /**
     * The orientation moved to the position: maps the item's coordinates to the container's.
     */
    @Override
    public Transform3D getXform() {
        Transform3D t = new Transform3D();
        if (xform != null) {
            t.set(xform);
        }
        if (position != null) {
            t.setTranslation(new Vector3d(position.getX(), position.getY(), position.getZ()));
        }
        return t;
    }

    /**
     * Keeps the orientation of the given transform; its translation is replaced by the position.
     */
    public void setXform(Transform3D transform) {
        if (transform == null) {
            xform = null;
        } else {
            double[] m = new double[16];
            transform.get(m);
            xform = m;
        }
    }
}
