package com.dalvevan.api.geodesy;

import com.dalvevan.api.vfd.dto.facility.DetachedGlobalCoordinate;

/**
 * Geodesic calculations on the WGS84 ellipsoid (Vincenty's direct formula), and bearings of
 * displacements in plan coordinates.
 */
public class Calculator {

    /** Semi-major axis of the WGS84 ellipsoid (metres). */
    private static final double A = 6378137.0;

    /** Flattening of the WGS84 ellipsoid. */
    private static final double F = 1.0 / 298.257223563;

    /** Semi-minor axis of the WGS84 ellipsoid (metres). */
    private static final double B = (1.0 - F) * A;

    /**
     * The bearing of the displacement (dx, dy) in degrees clockwise from the +y axis, in the range
     * [0, 360); 0 for no displacement. For example (1, 0) gives 90 and (0, -1) gives 180.
     */
    public double calculateBearing(double dx, double dy) {
        if (dx == 0.0 && dy == 0.0) {
            return 0.0;
        }
        double bearing = Math.toDegrees(Math.atan2(dx, dy));
        return bearing < 0.0 ? bearing + 360.0 : bearing;
    }

    /**
     * The position reached by travelling the given distance (metres) from the start along the
     * geodesic with the given initial bearing (degrees clockwise from north). The altitude is kept.
     */
    public GlobalPosition calculateEndingGlobalPosition(DetachedGlobalCoordinate start, double bearing,
            double distance) {
        double phi1 = Math.toRadians(start.getLatitude());
        double alpha1 = Math.toRadians(bearing);
        double sinAlpha1 = Math.sin(alpha1);
        double cosAlpha1 = Math.cos(alpha1);

        double tanU1 = (1.0 - F) * Math.tan(phi1);
        double cosU1 = 1.0 / Math.sqrt(1.0 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;

        double sigma1 = Math.atan2(tanU1, cosAlpha1);
        double sinAlpha = cosU1 * sinAlpha1;
        double cosSqAlpha = 1.0 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha * (A * A - B * B) / (B * B);
        double bigA = 1.0 + uSq / 16384.0 * (4096.0 + uSq * (-768.0 + uSq * (320.0 - 175.0 * uSq)));
        double bigB = uSq / 1024.0 * (256.0 + uSq * (-128.0 + uSq * (74.0 - 47.0 * uSq)));

        double sigma = distance / (B * bigA);
        double sigmaPrev;
        double sinSigma;
        double cosSigma;
        double cos2SigmaM;
        int iterations = 0;
        do {
            cos2SigmaM = Math.cos(2.0 * sigma1 + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4.0
                    * (cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)
                    - bigB / 6.0 * cos2SigmaM * (-3.0 + 4.0 * sinSigma * sinSigma)
                    * (-3.0 + 4.0 * cos2SigmaM * cos2SigmaM)));
            sigmaPrev = sigma;
            sigma = distance / (B * bigA) + deltaSigma;
        } while (Math.abs(sigma - sigmaPrev) > 1e-12 && ++iterations < 200);

        cos2SigmaM = Math.cos(2.0 * sigma1 + sigma);
        sinSigma = Math.sin(sigma);
        cosSigma = Math.cos(sigma);

        double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
        double phi2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
                (1.0 - F) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double c = F / 16.0 * cosSqAlpha * (4.0 + F * (4.0 - 3.0 * cosSqAlpha));
        double l = lambda - (1.0 - c) * F * sinAlpha
                * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1.0 + 2.0 * cos2SigmaM * cos2SigmaM)));

        double longitude = start.getLongitude() + Math.toDegrees(l);
        // normalise to [-180, 180)
        longitude = ((longitude + 540.0) % 360.0) - 180.0;
        return new GlobalPosition(Math.toDegrees(phi2), longitude, start.getAltitude());
    }
}
