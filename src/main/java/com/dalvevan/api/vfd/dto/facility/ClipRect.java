/*
 * Holds an axis-aligned rectangle as four mutable doubles, embedded by JPA into the entity that
 * owns it and copied with clone.
 */
package com.dalvevan.api.vfd.dto.facility;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * A rectangle (x, y of a corner, width, height) in plan units, such as the area an image covers
 * on a plan.
 */
@Embeddable
public class ClipRect implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private double x;
    private double y;
    private double width;
    private double height;

    /**
     * JPA needs this no-argument constructor to build the embeddable; it leaves all four fields at
     * 0.0.
     */
    public ClipRect() {
    }

    public ClipRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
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

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Builds a fresh instance from the four fields rather than calling Object.clone, so it cannot
     * throw CloneNotSupportedException and, as all fields are primitive, the copy shares no state
     * with the original.
     */
    @Override
    public ClipRect clone() {
        return new ClipRect(x, y, width, height);
    }

    @Override
    public String toString() {
        return "ClipRect[" + x + ", " + y + ", " + width + " x " + height + "]";
    }
}
