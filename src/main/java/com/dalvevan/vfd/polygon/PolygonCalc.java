/*
 * Declares the local bean contract for flat polygon geometry and cable-routing queries: polygons
 * are double arrays of alternating x and y with an implied closing edge, regions and items are
 * matched by containment, and polylines are addressed by a scalar parameter. The implementation
 * keeps shared sweep and intersection state, which its containment methods reset through clear
 * before each run.
 */
package com.dalvevan.vfd.polygon;

import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.vecmath.Point3d;

@Local
public interface PolygonCalc {
    boolean isSimple(double[] polygon);

    /**
     * CROSS when any edges cross; otherwise the first vertex of each polygon is tested inside the
     * other, falling back to DISJOINT.
     */
    Comparison compare(double[] polygon1, double[] polygon2);

    boolean containsPoint(double[] polygon, double x, double y);

    Map<Polygon, Polygon> getPolygonContainmentMap(Collection<Polygon> polygons);

    Map<Polygon, Set<Polygon>> getPolygonContainmentTree(Collection<Polygon> polygons);

    Map<VfdItem, Region> getRegionContainmentMap(Collection<Region> regions, Collection<Point> points);

    Map<Region, Set<VfdItem>> getRegionContainmentTree(Collection<Region> regions, Collection<Point> points);

    Object hitTest(Map<Object, double[]> polygons, double x, double y);

    void clear();

    double distanceAlongPolyline(List<Point3d> poly, double u0, double u1);

    Point3d findPointForParameterAlongPolyline(List<Point3d> poly, double u);

    double findParameterForPointAlongPolyline(List<Point3d> poly, Point3d pt);

    Region findRegionContainingPoint(Collection<Region> regions, Point3d pt);

    List<Region> findRegionsContainingPoints(Collection<Region> regions, List<Point3d> pts);

    List<Point3d> findPointsForParametersAlongPolyline(List<Point3d> poly, List<Double> params);

    List<Double> findParametersForPointsAlongPolyline(List<Point3d> poly, List<Point3d> pts);

    /**
     * Returns null for fewer than two points; a region change whose point lies within maxDistance
     * of the previous transition is folded into that transition.
     */
    List<PolylineTransition> findRegionsAlongPolyline(Collection<Region> regions, List<Point3d> poly, double maxDistance);
    
    static public enum Comparison {
        DISJOINT, CROSS, CONTAINS, CONTAINEDBY
    }
}
