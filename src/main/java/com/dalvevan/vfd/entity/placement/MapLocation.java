/*
 * Placement of a map or plan on a facility map, holding a 3D position plus a callout offset with
 * its text. Two three-argument with methods set one or the other, chosen by the type of the third
 * argument, and a third copies both from another map location. The position is embedded in the
 * placement's own row.
 */
package com.dalvevan.vfd.entity.placement;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedVfdItemPlacement;
import com.dalvevan.api.vfd.dto.facility.Vector3D;

/**
 * The placement of a map or a plan on a facility map: its position on the map and a callout (a
 * label at an offset from the position, whose content is a name template).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "MapLocation.getAll", query = "SELECT o FROM MapLocation o")
})
public class MapLocation extends VfdItemPlacement {

    private static final long serialVersionUID = 1L;

    // The Vector3D is stored in this entity's row under the column names below, and those columns
    // may hold null.
    @Embedded
    @AttributeOverrides({
        @AttributeOverride(name = "x", column = @Column(name = "mapX", nullable = true)),
        @AttributeOverride(name = "y", column = @Column(name = "mapY", nullable = true)),
        @AttributeOverride(name = "z", column = @Column(name = "mapZ", nullable = true))
    })
    private Vector3D position = new Vector3D();

    private double calloutX;

    private double calloutY;

    private String calloutContent;

    // A call like with(1, 2, 3) lands here because the third argument is numeric, while with(1, 2,
    // "A") picks the callout overload instead.
    public MapLocation with(double x, double y, double z) {
        position = new Vector3D(x, y, z);
        return this;
    }

    public MapLocation with(double calloutX, double calloutY, String calloutContent) {
        this.calloutX = calloutX;
        this.calloutY = calloutY;
        this.calloutContent = calloutContent;
        return this;
    }

    /**
     * Copies the position and the callout from a detached map location.
     */
    @Override
    public MapLocation with(DetachedVfdItemPlacement placement) {
        // Only another MapLocation entity is copied; any other placement, even one of a detached
        // type, leaves all values as they are.
        if (placement instanceof MapLocation) {
            MapLocation other = (MapLocation) placement;
            Vector3D p = other.getPosition();
            // A new Vector3D is built so the two placements never share one position object, and a
            // null source position becomes a new default Vector3D.
            position = p == null ? new Vector3D() : new Vector3D(p.getX(), p.getY(), p.getZ());
            calloutX = other.getCalloutX();
            calloutY = other.getCalloutY();
            calloutContent = other.getCalloutContent();
        }
        return this;
    }

    public Vector3D getPosition() {
        return position;
    }

    public void setPosition(Vector3D position) {
        this.position = position;
    }

    public double getCalloutX() {
        return calloutX;
    }

    public void setCalloutX(double calloutX) {
        this.calloutX = calloutX;
    }

    public double getCalloutY() {
        return calloutY;
    }

    public void setCalloutY(double calloutY) {
        this.calloutY = calloutY;
    }

    public String getCalloutContent() {
        return calloutContent;
    }

    public void setCalloutContent(String calloutContent) {
        this.calloutContent = calloutContent;
    }
}
