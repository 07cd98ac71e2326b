package com.dalvevan.vfd.entity.facility;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * A raceway (horizontal or vertical) through which cables are routed; its centre line is a
 * polygon in the coordinates of its placement.
 */
public interface IRaceway {

    List<Point3d> getPolygon();
}
