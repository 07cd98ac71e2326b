package com.dalvevan.api.vfd.dto.facility;

import java.util.List;

import javax.vecmath.Point3d;

/**
 * Detached view of a region: an area of a plan outlined by a polygon.
 */
public interface DetachedRegion extends DetachedVfdItem {

    List<Point3d> getPolygon();

    boolean isRectangle();
}
