package com.dalvevan.api.vfd.dto.facility;

/**
 * Detached view of a point of a plan with a known geographic position (degrees, metres).
 */
public interface DetachedGlobalCoordinate extends DetachedVfdItem {

    double getLatitude();

    double getLongitude();

    double getAltitude();
}
