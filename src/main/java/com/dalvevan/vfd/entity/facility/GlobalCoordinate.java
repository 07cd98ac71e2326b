package com.dalvevan.vfd.entity.facility;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.facility.DetachedGlobalCoordinate;

/**
 * A point of a plan whose geographic position is known: latitude and longitude in degrees and
 * altitude in metres. A plan holds at most one.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "GlobalCoordinate.getAll", query = "SELECT o FROM GlobalCoordinate o"),
    @NamedQuery(name = "GlobalCoordinate.findByName",
            query = "SELECT o FROM GlobalCoordinate o WHERE o.name = :name"),
    @NamedQuery(name = "GlobalCoordinate.findByNameIgnoreCase",
            query = "SELECT o FROM GlobalCoordinate o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "GlobalCoordinate.findOnPlan",
            query = "SELECT DISTINCT o FROM GlobalCoordinate o JOIN o.containers p WHERE p.container = :plan")
})
public class GlobalCoordinate extends VfdItem implements DetachedGlobalCoordinate {

    private static final long serialVersionUID = 1L;

    private double latitude;

    private double longitude;

    private double altitude;

    /**
     * Names the coordinate (its auto display name) and sets its position.
     */
    public GlobalCoordinate with(String name, double latitude, double longitude, double altitude) {
        setAutoDisplayName(name);
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        return this;
    }

    /**
     * Copies the user's names and the position from a detached copy.
     */
    public GlobalCoordinate with(DetachedGlobalCoordinate coordinate) {
        copyUserNames(coordinate);
        latitude = coordinate.getLatitude();
        longitude = coordinate.getLongitude();
        altitude = coordinate.getAltitude();
        return this;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
