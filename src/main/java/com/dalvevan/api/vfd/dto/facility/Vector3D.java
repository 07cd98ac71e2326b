/*
 * Carries an x, y, z triple with getters and setters, embedded by JPA in its owning entity.
 */
package com.dalvevan.api.vfd.dto.facility;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * A mutable three-dimensional position (metres), stored embedded in the placement that owns it.
 */
@Embeddable
public class Vector3D implements Serializable {

    private static final long serialVersionUID = 1L;

    private double x;
    private double y;
    private double z;

    /**
     * Required by JPA for embeddables; yields the origin (0, 0, 0).
     */
    public Vector3D() {
    }

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    /**
     * Prints the bare triple, so new Vector3D(1, 2, 3) shows as (1.0, 2.0, 3.0).
     */
    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
