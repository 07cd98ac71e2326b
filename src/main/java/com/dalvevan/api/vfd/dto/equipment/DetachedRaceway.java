package com.dalvevan.api.vfd.dto.equipment;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Detached view of a horizontal raceway, whose centre line is a polyline.
 */
public interface DetachedRaceway extends DetachedEquipment {

    List<Point3d> getPolygon();

    void setPolygon(List<Point3d> polygon);
}
