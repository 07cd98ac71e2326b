package com.dalvevan.vfd.polygon;

import javax.vecmath.Point3d;

/**
 * A closed polygon given by its corner points in order; the last point connects back to the
 * first.
 */
public class Polygon
{
    private final Point3d[] points;

    public Polygon(Point3d[] points)
    {
        this.points = points;
    }

    /**
     * @return the corner points, in order.
     */
    public Point3d[] getPoints()
    {
        return points;
    }
}
