package com.dalvevan.api.vfd.dto.equipment;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Detached view of a vertical raceway, whose footprint is a polygon.
 */
public interface DetachedVerticalRaceway extends DetachedEquipment {

    List<Point3d> getPolygon();
}
