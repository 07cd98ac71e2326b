package com.dalvevan.api.geodesy;

import java.io.Serializable;

/**
 * A position on the earth: latitude and longitude in degrees (north and east positive) and
 * altitude in metres.
 */
public class GlobalPosition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double latitude;
    private final double longitude;
    private final double altitude;

    public GlobalPosition(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ", " + altitude + " m)";
    }
}
