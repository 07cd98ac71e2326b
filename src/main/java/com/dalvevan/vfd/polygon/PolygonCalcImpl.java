package com.dalvevan.vfd.polygon;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.vfd.CableRouterLocal;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * All queries share the injected intersection, containment and sweep-line objects. Each query must
 * reset them before adding input, or segments from earlier calls leak into its result.
 */
@Stateless
public class PolygonCalcImpl implements PolygonCalc {

    private static final Logger log = Logger.getLogger(PolygonCalcImpl.class);
    @EJB
    @Inject
    private LineSegmentIntersection lsi;
    @EJB
    @Inject
    private ContainmentCalc containmentCalc;
    /**
     * Created here rather than injected, but clear() still resets it along with the injected ones.
     */
    private SweepLine sweepLine = new SweepLineImpl();
    @EJB
    @Inject
    private CableRouterLocal cableRouter;
    @EJB
    @Inject
    private AllIntersectionCalc allIntersectionCalc;

    /**
     * Resets the accumulators used by the containment queries. allIntersectionCalc is not included
     * and is cleared separately where it is used.
     */
    @Override
    public void clear() {
        sweepLine.clear();
        containmentCalc.clear();
        lsi.clear();
    }

    /**
     * A polygon has a sequence of alternating X/Y values. It is closed: the
     * first and last point are implicitly joined by an edge. But, it is also
     * "oriented," giving meaning to interior and exterior. This function yields
     * an array of line segments corresponding to the sides of the polygon.
     *
     * @param polygon
     *            The polygon to convert.
     * @return An array of line segments.
     */
    private double[] polyToLineSegments(double[] polygon) {
        // Input must be whole x,y pairs, so an odd length throws. An empty array fails on the
        // index read just below.
        int n = polygon.length;
        if (n % 2 != 0) {
            throw new RuntimeException("isSimple requires even number of ordinates");
        }
        // Every vertex yields one 4-value segment (x0,y0,x1,y1), so the output is twice the input
        // length. For example, a 6-value triangle gives 12 values.
        double[] segments = new double[n * 2];
        // Starting from the last vertex makes the closing edge come out as the first segment.
        int i = n - 2;
        int j = 0;
        double xPrev = polygon[i], yPrev = polygon[i + 1];
        for (i = 0; i < n; i += 2) {
            double x = polygon[i];
            double y = polygon[i + 1];
            segments[j++] = xPrev;
            segments[j++] = yPrev;
            segments[j++] = x;
            segments[j++] = y;
            xPrev = x;
            yPrev = y;
        }
        return segments;
    }

    /**
     * A polygon is simple if it has no self-intersections.
     *
     * @param polygon
     *            The polygon to test.
     * @return True if the polygon is simple.
     */
    @Override
    public boolean isSimple(double[] polygon) {
        // Reset first so that only this polygon's own edges are tested for crossings.
        clear();
        lsi.addLineSegments(polyToLineSegments(polygon), null);
        return !lsi.crossingsExist();
    }

    /**
     * Compare two polygons in an efficient calculation to determine how they
     * relate to each other.
     *
     * @param poly1
     *            First polygon
     * @param poly2
     *            Second polygon
     * @return An enumerated value indicating the relationship between the
     *         polygons. Note: the Comparison yields only a "coarse" comparison
     *         of the polygons. Two polygons whose boundaries touch in only one
     *         place without crossing each other is either computed to be
     *         Comparison.CROSS or Comparison.DISJOINT, depending on numerical
     *         round-off errors.
     */
    @Override
    public Comparison compare(double[] poly1, double[] poly2) {
        clear();
        lsi.addLineSegments(polyToLineSegments(poly1), null);
        lsi.addLineSegments(polyToLineSegments(poly2), null);
        // A crossing decides the answer before any containment test. With no crossings the
        // boundaries cannot interleave, so a single vertex of the other polygon shows which side
        // the whole polygon lies on.
        if (lsi.crossingsExist()) {
            return Comparison.CROSS;
        }
        if (containsPoint(poly1, poly2[0], poly2[1])) {
            return Comparison.CONTAINS;
        }
        if (containsPoint(poly2, poly1[0], poly1[1])) {
            return Comparison.CONTAINEDBY;
        }
        return Comparison.DISJOINT;
    }

    /**
     * Test if a polygon contains a specific point. If the point lies on the
     * edge of the polygon, this function's result is indeterminate. The method
     * used is the ray-casting algorithm. The even-odd rule is of course used
     * for self-crossing polygons.
     *
     * @param polygon
     *            The polygon to test.
     * @param px
     *            Point X value
     * @param py
     *            Point Y value
     * @return True if the polygon contains the point. If the point lies on the
     *         edge of the polygon, this function's result is indeterminate.
     */
    @Override
    public boolean containsPoint(double[] polygon, double px, double py) {
        // The ray runs from the point toward +x. Only its direction matters, because the
        // intersection parameter below is not capped at 1.
        Segment ray = new Segment(px, py, px + 1, py);
        int n = polygon.length;
        int i = n - 2;
        boolean inside = false;
        double xPrev = polygon[i], yPrev = polygon[i + 1];
        // Tolerance for all the comparisons below, so that round-off near a vertex or a horizontal
        // side does not flip the parity.
        double epsilon = 0.000000001; // 1e-9 seems to work okay
        for (i = 0; i < n; i += 2) {
            double x = polygon[i];
            double y = polygon[i + 1];
            Segment side = new Segment(xPrev, yPrev, x, y);
            // Cheap rejection before the intersection is computed. A side lying wholly left of the
            // point cannot meet a rightward ray.
            if (!(side.getY1() > py + epsilon || side.getY2() < py - epsilon ||
                    Math.max(side.getX1(), side.getX2()) < px - epsilon)) {
                double[] uv = ray.getParametricIntersection(side);
                // uv[0] > 0 keeps only crossings ahead of the point. uv[1] in [0,1) counts a
                // side's start but not its end, so a vertex shared by two sides toggles the parity
                // once.
                if (uv != null && uv[0] > 0 + epsilon && uv[1] >= 0 - epsilon && uv[1] < 1 - epsilon) {
                    // Even-odd rule: every counted crossing flips inside and outside.
                    inside = !inside;
                }
            }
            xPrev = x;
            yPrev = y;
        }
        return inside;
    }

    /**
     * Find which of a set of polygons contain the others.
     *
     * @param polygons
     *            A collection of polygons to sort.
     * @return A Map associating each polygon that is contained in another
     *         polygon with the polygon that contains it. Polygons that are not
     *         contained in any other polygon are excluded from the Map.
     */
    @Override
    public Map<Polygon, Polygon> getPolygonContainmentMap(Collection<Polygon> polygons) {
        clear();
        lsi.addPolygons(polygons);
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        Map<Polygon, Polygon> map = new HashMap<Polygon, Polygon>();
        // The calculator keys its map by Object, so entries are cast back to the polygon type
        // here.
        for (Map.Entry e : containmentCalc.getContainmentMap().entrySet()) {
            map.put((Polygon) e.getKey(), (Polygon) e.getValue());
        }
        return map;
    }

    /**
     * This function sorts the polygons in a containment tree, a Map associating
     * a containing polygon to those contained by it.
     *
     * @param polygons
     *            A collection of polygons to sort.
     * @return A Map associating each polygon that is contained in another
     *         polygon with the polygon that contains it. Containing polygons
     *         are stored in a set of contained polygons.
     */
    @Override
    public Map<Polygon, Set<Polygon>> getPolygonContainmentTree(Collection<Polygon> polygons) {
        clear();
        lsi.addPolygons(polygons);
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        Map<Polygon, Set<Polygon>> tree = new HashMap<Polygon, Set<Polygon>>();
        for (Map.Entry<Object, Set<Object>> e : containmentCalc.getContainmentTree().entrySet()) {
            Set<Polygon> children = new HashSet<Polygon>();
            for (Object o : e.getValue()) {
                children.add((Polygon) o);
            }
            tree.put((Polygon) e.getKey(), children);
        }
        return tree;
    }

    /**
     * Determine which regions contain vfd items.
     *
     * @param regions
     *            Collection of regions
     * @param points
     *            (Optional) locations beyond the origin of VFD layout and
     *            top-of-rack objects.
     * @return map of vfd items to their containers. Only items contained by
     *         regions are in the map.
     */
    @Override
    public Map<VfdItem, Region> getRegionContainmentMap(Collection<Region> regions, Collection<Point> points) {
        clear();
        lsi.addRegions(regions);
        // Points are optional. Null means only region-to-region containment is computed.
        if (points != null) {
            lsi.addPoints(points);
        }
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        Map<VfdItem, Region> map = new HashMap<VfdItem, Region>();
        for (Map.Entry<Object, Object> e : containmentCalc.getContainmentMap().entrySet()) {
            map.put((VfdItem) e.getKey(), (Region) e.getValue());
        }
        return map;
    }

    /**
     * Find which of a set of regions contain vfd items.
     *
     * @param regions
     *            Collection of regions.
     * @param points
     *            (Optional) locations beyond the origin of VFD layout and
     *            top-of-rack objects.
     * @return map of regions to vfd items they contain. Only regions containing
     *         vfd items are in this map.
     */
    @Override
    public Map<Region, Set<VfdItem>> getRegionContainmentTree(Collection<Region> regions, Collection<Point> points) {
        clear();
        lsi.addRegions(regions);
        if (points != null) {
            lsi.addPoints(points);
        }
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        Map<Region, Set<VfdItem>> tree = new HashMap<Region, Set<VfdItem>>();
        for (Map.Entry<Object, Set<Object>> e : containmentCalc.getContainmentTree().entrySet()) {
            Set<VfdItem> children = new HashSet<VfdItem>();
            for (Object o : e.getValue()) {
                children.add((VfdItem) o);
            }
            tree.put((Region) e.getKey(), children);
        }
        return tree;
    }

    /**
     * Test an (x,y) position to see if it hits any polygons in a collection of
     * them.
     *
     * @param containers
     *            Map of objects associated with polygon coordinates.
     * @param xHit
     *            Hit test x coordinate.
     * @param yHit
     *            Hit test y coordinate.
     * @return The object in the map that contains the hit test coordinates.
     *         If no objects are hit, null is returned.
     */
    @Override
    public Object hitTest(Map<Object, double[]> containers, double xHit, double yHit) {
        clear();
        for (Map.Entry<Object, double[]> e : containers.entrySet()) {
            Object obj = e.getKey();
            double[] xy = e.getValue();
            // Edges are tagged with their map key so that containment reports the key itself. Each
            // polygon needs at least one vertex, or the index read fails.
            double xPrev = xy[xy.length - 2], yPrev = xy[xy.length - 1];
            for (int i = 0; i < xy.length; i += 2) {
                double x = xy[i];
                double y = xy[i + 1];
                lsi.addLineSegments(new double[]{xPrev, yPrev, x, y}, obj);
                xPrev = x;
                yPrev = y;
            }
        }
        List<Point> points = new ArrayList<Point>(1);
        // A fresh Object tags the hit point, so its lookup cannot collide with any key in the
        // caller's map. A missing entry yields null.
        Object hit = new Object();
        points.add(new Point(xHit, yHit, hit));
        lsi.addPoints(points);
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        return containmentCalc.getContainmentMap().get(hit);
    }

    // ---------------------------------------------------------------------
    // Methods used for intelligent cable routing.
    // ---------------------------------------------------------------------
    /**
     * Compute the distance between two points on a polyline.
     *
     * @param poly
     *            Poly line.
     * @param u0
     *            Parameter of the first point.
     * @param u1
     *            Parameter of the second point.
     * @return The distance along the polyline between u0 and u1. This distance
     *         is a measure of the amount of cable necessary to connect them.
     */
    @Override
    public double distanceAlongPolyline(List<Point3d> poly, double u0, double u1) {
        return cableRouter.distanceAlongRaceway(poly, u0, u1);
    }

    /**
     * Uses the average of the two parameters, not a distance measured along the line.
     */
    Point3d findPointBetweenParametersOnPolyline(List<Point3d> poly, double u0, double u1) {
        return findPointForParameterAlongPolyline(poly, (u0 + u1) / 2);
    }

    /**
     * Converts a region to a flat x,y array, shifted by the x,y position of its first container
     * when that container is a VfdItemLocation, and otherwise left at the origin. Consecutive
     * points within 1e-6 are collapsed, and a repeated closing point is dropped. For example, a
     * square given as 5 points with the last equal to the first yields 8 values.
     */
    private double[] xyDataForRegion(Region region) {
        Iterator<VfdItemPlacement> iter = region.getContainers().iterator();
        Point3d offset = new Point3d(0, 0, 0);
        if (iter.hasNext()) {
            VfdItemPlacement placement = iter.next();
            if (placement instanceof VfdItemLocation) {
                Vector3D position = ((VfdItemLocation) placement).getPosition();
                offset.x = position.getX();
                offset.y = position.getY();
            }
        }
        List<Point3d> polygon = region.getPolygon();
        double[] xy = new double[polygon.size() * 2];
        int i = 0;
        Point3d lastPt = null;
        for (Point3d p : polygon) {
            // Compares against the immediately preceding input point, not against the last point
            // kept.
            if (lastPt == null || !lastPt.epsilonEquals(p, 0.000001)) {
                xy[i++] = offset.x + p.x;
                xy[i++] = offset.y + p.y;
            }
            lastPt = p;
        }
        // Get rid of unnecessary markers if we've repeated the first point to
        // close it.
        if (i >= 2 && Math.abs(xy[0] - xy[i - 2]) < 0.000001 && Math.abs(xy[1] - xy[i - 1]) < 0.000001) {
            i -= 2;
        }
        // Slice the array at the size needed.
        if (i < xy.length) {
            // The array is shortened only when points were dropped.
            xy = Arrays.copyOf(xy, i);
        }
        return xy;

    }

    /**
     * Find the region containing a given point.
     *
     * @param regions
     *            The collection of regions to search.
     * @param pt
     *            The point to test.
     * @return The region that contains the point, or null if the point is not
     *         contained in any of the regions.
     */
    @Override
    public Region findRegionContainingPoint(Collection<Region> regions, Point3d pt) {
        clear();
        for (Region region : regions) {
            double[] xy = xyDataForRegion(region);
            // A region whose polygon collapses to no points fails here on the index read.
            double xPrev = xy[xy.length - 2], yPrev = xy[xy.length - 1];
            for (int i = 0; i < xy.length; i += 2) {
                double x = xy[i];
                double y = xy[i + 1];
                lsi.addLineSegments(new double[]{xPrev, yPrev, x, y}, region);
                xPrev = x;
                yPrev = y;
            }
        }
        List<Point> points = new ArrayList<Point>(1);
        // The Point3d itself is the tag and the lookup key. Point3d uses value equality, so equal
        // points share one entry.
        points.add(new Point(pt.x, pt.y, pt));
        lsi.addPoints(points);
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        return (Region) containmentCalc.getContainmentMap().get(pt);
    }

    /**
     * Find the regions containing the given points. Note: this is used by
     * cable routing. Points lying on the edges of regions are of small concern
     * because they mark transitions.
     *
     * @param regions
     *            The collection of regions to search.
     * @param pts
     *            The points to test.
     * @return A list of regions that contain the points, respectively. Null is
     *         placed in the list if the point is not contained in any of the
     *         regions.
     */
    @Override
    public List<Region> findRegionsContainingPoints(Collection<Region> regions, List<Point3d> pts) {
        clear();
        for (Region region : regions) {
            double[] xy = xyDataForRegion(region);
            double xPrev = xy[xy.length - 2], yPrev = xy[xy.length - 1];
            for (int i = 0; i < xy.length; i += 2) {
                double x = xy[i];
                double y = xy[i + 1];
                lsi.addLineSegments(new double[]{xPrev, yPrev, x, y}, region);
                xPrev = x;
                yPrev = y;
            }
        }
        List<Point> points = new ArrayList<Point>(pts.size());
        for (Point3d pt : pts) {
            points.add(new Point(pt.x, pt.y, pt));
        }
        lsi.addPoints(points);
        lsi.visitAllIntersections(sweepLine, containmentCalc);
        List<Region> list = new ArrayList<Region>(pts.size());
        for (Point3d pt : pts) {
            // The result lines up index by index with pts, with null where no region contains the
            // point.
            list.add((Region) containmentCalc.getContainmentMap().get(pt));
        }
        return list;
    }

    // Lengthens the segment by delta at both ends.
    private double[] extendLine(double x0, double y0, double x1, double y1, double delta) {
        double dx, dy;
        if (Math.abs(x1 - x0) <= 1e-9) {
            dx = 0;
            dy = (y1 > y0 ? delta : -delta);
        } else if (Math.abs(y1 - y0) <= 1e-9) {
            dx = (x1 > x0 ? delta : -delta);
            dy = 0;
        } else {
            double p = (x1 - x0) / (y1 - y0);
            dy = Math.sqrt(delta * delta / (p * p + 1));
            dx = Math.sqrt(delta * delta - dy * dy);
            if (x1 < x0) {
                dx = -dx;
            }
            if (y1 < y0) {
                dy = -dy;
            }
        }
        return new double[]{x0 - dx, y0 - dy, x1 + dx, y1 + dy};
    }

    List<Point3d> findRegionIntersectionsAlongPolyline(Collection<Region> regions, List<Point3d> poly) {
        clear();
        for (Region region : regions) {
            double[] xy = xyDataForRegion(region);
            double xPrev = xy[xy.length - 2], yPrev = xy[xy.length - 1];
            for (int i = 0; i < xy.length; i += 2) {
                double x = xy[i];
                double y = xy[i + 1];
                // Region edges are lengthened by 0.01 at both ends, so neighbouring edges overlap
                // past their shared corners.
                double[] seg = extendLine(xPrev, yPrev, x, y, 0.01);
                lsi.addLineSegments(seg, region);
                xPrev = x;
                yPrev = y;
            }
        }

        Point3d prev = null;
        for (Point3d pt : poly) {
            if (prev != null) {
                // Polyline segments are tagged with the list itself, which is the key used to read
                // back its intersections below.
                lsi.addLineSegments(new double[]{prev.x, prev.y, pt.x, pt.y}, poly);
            }
            prev = pt;
        }

        List<PolylineTransition> sortList = new ArrayList<PolylineTransition>();
        // clear() does not reset this calculator, so it is reset here.
        allIntersectionCalc.clear();
        lsi.visitAllIntersections(sweepLine, allIntersectionCalc);
        Map<Object, Map<Object, Intersections>> allInters = allIntersectionCalc.getAllIntersections();
        Map<Object, Intersections> pInters = allInters.get(poly);
        if (pInters != null) {
            for (Intersections inter : pInters.values()) {
                // Only polyline-versus-region crossings count. Any other pairing is skipped.
                if (!(inter.getPoly1() instanceof Region) && !(inter.getPoly2() instanceof Region)) {
                    continue;
                }
                for (double[] xy : inter.getCoordinates()) {
                    Point3d pt = new Point3d(xy[0], xy[1], 0);
                    double param = this.findParameterForPointAlongPolyline(poly, pt);
                    // The region is left null. These entries serve only to order the points by
                    // parameter.
                    sortList.add(new PolylineTransition(null, pt, param));
                }
            }
        }
        // After sorting by parameter, consecutive points within 1e-9 are merged, for example one
        // crossing reported by two overlapping corner edges.
        Collections.sort(sortList);

        List<Point3d> list = new ArrayList<Point3d>(sortList.size());
        Point3d lastPt = null;
        for (PolylineTransition p : sortList) {
            Point3d pt = p.getPoint();
            if (lastPt == null || !lastPt.epsilonEquals(pt, 1e-9)) {
                list.add(pt);
            }
            lastPt = pt;
        }

        return list;
    }

    // Delegate cable router methods to cablerouter
    @Override
    public List<Point3d> findPointsForParametersAlongPolyline(List<Point3d> poly, List<Double> params) {
        List<Point3d> list = new ArrayList<Point3d>(params.size());
        for (Double p : params) {
            list.add(findPointForParameterAlongPolyline(poly, p));
        }
        return list;
    }

    @Override
    public List<Double> findParametersForPointsAlongPolyline(List<Point3d> poly, List<Point3d> pts) {
        List<Double> list = new ArrayList<Double>(pts.size());
        for (Point3d pt : pts) {
            list.add(findParameterForPointAlongPolyline(poly, pt));
        }
        return list;
    }

    @Override
    public Point3d findPointForParameterAlongPolyline(List<Point3d> poly, double param) {
        return cableRouter.getPoint(poly, param);
    }

    @Override
    public double findParameterForPointAlongPolyline(List<Point3d> poly, Point3d pt) {
        return cableRouter.closestPointParameter(poly, pt);
    }

    // Returns null if there are fewer than two points in the poly line
    @Override
    public List<PolylineTransition> findRegionsAlongPolyline(Collection<Region> regions, List<Point3d> poly,
                                                             double tolerance) {
        // Parameters and endpoints need at least one segment.
        if (poly.size() < 2) {
            return null;
        }
        List<Point3d> interPts = this.findRegionIntersectionsAlongPolyline(regions, poly);
        List<Double> interParams = this.findParametersForPointsAlongPolyline(poly, interPts);
        // The test points are the start, the midpoint between each consecutive pair of crossings,
        // and the end. k crossings give k+1 points, so test point i+1 samples the span after
        // crossing i. For example, 2 crossings give the start, one midpoint and the end.
        List<Point3d> testPts = new ArrayList<Point3d>(interPts.size() + 1);
        testPts.add(poly.get(0));
        for (int i = 0; i + 1 < interParams.size(); i++) {
            testPts.add(findPointBetweenParametersOnPolyline(poly, interParams.get(i), interParams.get(i + 1)));
        }
        testPts.add(poly.get(poly.size() - 1));
        List<Region> testRegions = findRegionsContainingPoints(regions, testPts);
        List<PolylineTransition> trans = new ArrayList<PolylineTransition>(interParams.size() + 1);
        // The first transition is at parameter 0 with the start's region, which may be null.
        PolylineTransition prev = new PolylineTransition(testRegions.get(0), poly.get(0), 0);
        trans.add(prev);
        for (int i = 0; i < interParams.size(); i++) {
            Region r = testRegions.get(i + 1);
            // Regions are compared by identity. A transition is recorded only where the region
            // changes.
            if (prev.getRegion() != r) {
                // A crossing within tolerance of the previous transition relabels that transition
                // instead of adding a new one. If the relabel makes it match the transition before
                // it, the two are merged.
                if (prev.getPoint().distance(interPts.get(i)) < tolerance) {
                    // Transition point, rooted in the last transition point
                    // (prev).
                    prev.setRegion(r);
                    // REMOVE duplicate region(s)
                    if (trans.size() > 1 &&
                            trans.get(trans.size() - 1).getRegion() == trans.get(trans.size() - 2).getRegion()) {
                        trans.remove(trans.size() - 1);
                        prev = trans.get(trans.size() - 1);
                    }
                } else {
                    // Otherwise a new transition is added at the crossing and its parameter.
                    prev = new PolylineTransition(r, interPts.get(i), interParams.get(i));
                    trans.add(prev);
                }
            }
        }
        return trans;
    }

}
