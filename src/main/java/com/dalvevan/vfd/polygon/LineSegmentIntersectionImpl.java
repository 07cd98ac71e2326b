package com.dalvevan.vfd.polygon;

import com.google.inject.Inject;
import com.dalvevan.api.vfd.dto.facility.Vector3D;
import com.dalvevan.vfd.CableRouterLocal;
import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.facility.Region;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.vecmath.Point3d;

import org.apache.log4j.Logger;

/**
 * Segments and points accumulate across the add calls until clear() is called. The query methods
 * work on everything added so far.
 */
@Stateful
@StatefulTimeout(-1)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED) // a stateful bean in a transaction is held by it until it ends
public class LineSegmentIntersectionImpl implements LineSegmentIntersection {
    
    private static final Logger log = Logger.getLogger(LineSegmentIntersectionImpl.class);
    
    /**
     * One inch expressed in meters. It is passed as the step for approximating raceway
     * centerlines.
     */
    private static final double INCH = 0.0254D;

    private List<Segment> segments;
    
    private List<Point> points;
    
    /**
     * Intersection tests count both touching and crossing segments. Crossing tests count only
     * CROSS.
     */
    private Set<Segment.Comparison> intersectionComparisons = new HashSet<Segment.Comparison>();
    {
        intersectionComparisons.add(Segment.Comparison.CROSS);
        intersectionComparisons.add(Segment.Comparison.TOUCH);
    }
    
    private Set<Segment.Comparison> crossingComparisons;
    {
        crossingComparisons = new HashSet<Segment.Comparison>();
        crossingComparisons.add(Segment.Comparison.CROSS);
    }
    
    private SweepLine sweepLine;
    
    
    @EJB @Inject
    private CableRouterLocal cableRouter;
    
    public LineSegmentIntersectionImpl() {
        segments = new ArrayList<Segment>();
        points = new ArrayList<Point>();
        sweepLine = new SweepLineImpl();
    }
    
    @Override
    public void clear() {
        segments.clear();
        points.clear();
        // A fresh SweepLineImpl is created because comparisonMatches works on this field.
        // visitAllIntersections uses the sweep line its caller passes in instead.
        sweepLine = new SweepLineImpl();
    }
    
    /**
     * Converts the specified segmentOrdinates to 
     * segments, and adds those segments to this object
     * 
     * @param segmentOrdinates an array of line segment
     * coordinates, the line segments consist of pairs of points where:
     * 
     * <ol><li>a point is identified by an x value immediately followed by a y value</li>
     * <li>there is a multiple of four items in this array so there is 
     * exactly two points for each segment</li>
     * <li>segments are considered to have no direction (i.e. p1 to p2 is identical to
     * p2 to p1</li>
     * </ol>
     * 
     * So segmentOrdinates is the array of segments:
     * 
     * <code>
     * double[] p = { x1, y1, x2, y2 }
     * 
     * // this is an array containing one segment from x1,y1 to x2,y2
     * </code>
     *
     * @param polygon the polygon to be
     * associated with the set of line segments in the polygons 
     */
    @Override
    public void addLineSegments(double[] segmentOrdinates, Object polygon) {
        // An empty array passes this check and adds nothing.
        if (segmentOrdinates.length % 4 != 0) {
            throw new RuntimeException("addLineSegments requires multiple of four segment ordinates");
        }
        for (int i=0; i < segmentOrdinates.length; i+=4) {
            Segment segment = new Segment(
                    segmentOrdinates[i], 
                    segmentOrdinates[i+1], 
                    segmentOrdinates[i+2], 
                    segmentOrdinates[i+3], 
                    polygon);
            segments.add(segment);
        }
    }

    @Override
    public void addPolygon(Polygon polygon){
        // Starting from the last point adds the closing edge from last to first, so n points give
        // n segments. A square of 4 points gives 4 segments. An empty point array throws
        // ArrayIndexOutOfBoundsException.
        Point3d prev = polygon.getPoints()[polygon.getPoints().length-1];
        for (Point3d p : polygon.getPoints()) {
            Segment segment = new Segment(prev.x, prev.y, p.x, p.y, polygon);
            segments.add(segment);
            prev = p;
        }
    }

    @Override
    public void addPolygons(Collection<Polygon> polygons) {
        for (Polygon p : polygons) {
            addPolygon(p);
        }
    }
    
    @Override
    public void addRaceway(Raceway raceway) {
        List<Point3d> poly = raceway.getPolygon();
        cableRouter.approximateRacewayCenterline(raceway, INCH);
        // A raceway is treated as an open polyline with no closing edge, so n points give n - 1
        // segments. A single point gives none.
        Point3d prev = null;
        
        for (Point3d p : poly) {
            if (prev != null) {
                Segment segment = new Segment(prev.x, prev.y, p.x, p.y, raceway);
                segments.add(segment);
            }
            prev = p;
        }
    }
    
    @Override
    public void addRaceways(Collection<Raceway> raceways) {
        for (Raceway r : raceways) {
            addRaceway(r);
        }
    }

    @Override
    public void addRegion(Region region) {
        // Only the first placement is consulted, and only if it is a VfdItemLocation. In that case
        // its x and y shift every vertex: a position of (10, 5) moves vertex (1, 2) to (11, 7).
        // Otherwise the coordinates are used unshifted, and z is always ignored.
        Iterator<VfdItemPlacement> iter = region.getContainers().iterator();
        Point3d offset = new Point3d(0,0,0);
        if (iter.hasNext()) {
            VfdItemPlacement placement = iter.next();
            if (placement instanceof VfdItemLocation) {
                Vector3D position = ((VfdItemLocation)placement).getPosition();
                offset.x = position.getX();
                offset.y = position.getY();
            }
        }
        List<Point3d> polygon = region.getPolygon();
        // A region with an empty polygon throws IndexOutOfBoundsException. Like addPolygon, this
        // adds the closing edge.
        Point3d prev = polygon.get(polygon.size()-1);
        for (Point3d p : polygon) {
            Segment segment = new Segment(prev.x+offset.x, prev.y+offset.y, p.x+offset.x, p.y+offset.y, region);
            segments.add(segment);
            prev = p;
        }
    }

    @Override
    public void addRegions(Collection<Region> regions) {
        for (Region r : regions) {
            addRegion(r);
        }
    }

    @Override
    public void addPoints(Collection<Point> points) {
        this.points.addAll(points);
    }
    
    /**
     * This contains the heart of the sweep line algorithm
     * This intersects all polygons in the polygon list:
     * polygons where each polygon here is simple a collection of Segments comprising a polygon.
     * 
     * This long method operates somewhat like a state machine, and starts with all
     * of the left and right endpoints of each segment in a priority queue ordered by x ascending.
     * 
     * Sometimes new events are added and placed into the priority queue during the processing.
     * 
     * The sweeping line 'status' is also kept, this is an ordered list of segments, and is used
     * to compute intersections between line  segments.
     * 
     *             
     * LEFT events cause a segment to be added to the status queue.
     * 
     * RIGHT events cause a segment to be removed from the status queue.
     */
    @Override
    public void visitAllIntersections(SweepLine sweepLine, IntersectionVisitor visitor) {
        // PriorityQueue rejects an initial capacity below 1, so an empty input still needs a
        // capacity of 1.
        PriorityQueue<Event> events = new PriorityQueue<Event>(
                Math.max(1, segments.size()*2 + points.size()));
        
        // segment pairs found to intersect while processing an event are
        // stacked up here and queued later with their intersection events
        Deque<Segment[]> intersections = new ArrayDeque<Segment[]>(segments.size());
    
        // Events are keyed by the smaller and larger x, so a segment's direction does not matter.
        // A vertical segment gets its LEFT and RIGHT events at the same x.
        for (Segment segment : segments) {
            events.add(new Event(Math.min(segment.getX1(), segment.getX2()), Event.EventType.LEFT, segment));
            events.add(new Event(Math.max(segment.getX1(), segment.getX2()), Event.EventType.RIGHT, segment));
        }
        
        for (Point point : points) {
            events.add(new Event(point.getX(), Event.EventType.POINT, point));
        }
        
        visitor.start(sweepLine);
        while (!events.isEmpty()) {
            Event event = events.poll();
            
            visitor.event(event);
            
            Segment above;
            Segment below;
            switch (event.type) {
                case LEFT:
                    sweepLine.add(event.segment);
                    visitor.add(event.segment);
                    
                    // for this new segment, we check above and below segments
                    // for intersection events
                    
                    above = sweepLine.above(event.segment);
                    below = sweepLine.below(event.segment);
                    
                    if (above != null) {
                        if (above.getCrossingPoint(event.segment) != null) {
                            // Pairs are always stored as {upper, lower}. INTERSECTION events take
                            // event.above and event.below from this order.
                            intersections.addLast(new Segment[] { above, event.segment });
                        }
                    }
                    if (below != null) {
                        if (below.getCrossingPoint(event.segment) != null) {
                            intersections.addLast(new Segment[] { event.segment, below });
                        }
                    }
                    break;
                case RIGHT:
                    // The neighbours are read before removal, because once this segment is gone
                    // they become adjacent. Only crossings strictly right of the event are queued,
                    // so a crossing at or behind the sweep position is not queued again.
                    above = sweepLine.above(event.segment);
                    below = sweepLine.below(event.segment);
                    // before removing a segment
                    // see if the segments above and below need a follow up
                    // intersection test on the the right edge of this segment
                    if ((above != null) && (below != null)) {
                        double[] cross = above.getCrossingPoint(below);
                        if (cross != null) {
                            if (cross[0] > event.x) {
                                intersections.addLast(new Segment[] { above, below });
                            }
                        }
                    }
                    sweepLine.remove(event.segment);
                    visitor.remove(event.segment);
                    break;
                case INTERSECTION:
                    Segment eventAbove = event.above;
                    Segment eventBelow = event.below;
                    
                    above = sweepLine.above(eventAbove);
                    below = sweepLine.below(eventBelow);
                    
                    if (above != null) {
                        double[] crossingPoint = above.getCrossingPoint(eventBelow);
                        if (crossingPoint != null) {
                            // Here, unlike the RIGHT case, a crossing exactly at the current x is
                            // still queued.
                            if (crossingPoint[0] >= event.x) {
                                intersections.addLast(new Segment[] { above, eventBelow });
                            }
                        }
                    }
                    if (below != null) {
                        double[] crossingPoint = below.getCrossingPoint(eventAbove);
                        if (crossingPoint != null) {
                            if (crossingPoint[0] >= event.x) {
                                intersections.addLast(new Segment[] { eventAbove, below });
                            }
                        }
                    }
                    
                    // The neighbour checks run before the swap. After the swap, the segment above
                    // the upper one sits next to the lower one, and vice versa.
                    sweepLine.swap(eventBelow, eventAbove);
                    visitor.swap(eventBelow, eventAbove);
                    break;
                case POINT:
                    visitor.point(event.point);
                    break;
            }
            
            // The queue is drained after every event. Each pair is recomputed and turned into an
            // INTERSECTION event at its crossing x, which relies on getCrossingPoint returning the
            // same non-null result as when the pair was queued.
            while (!intersections.isEmpty()) {
                Segment[] pair = intersections.removeFirst();
                above = pair[0];
                below = pair[1];
                double[] cross = above.getCrossingPoint(below);
                double x = cross[0];
                double y = cross[1];
                visitor.intersect(event.x, above, below, x, y);
                events.add(new Event(x, Event.EventType.INTERSECTION, above, below));
            }            
        }
        visitor.finish();
    }
    
    
    /**
     * can be called after building the set of line segments to check for any intersections
     * returns true at first intersection, does not perform entire intersection algorithm
     * 
     * @param comparisons the segment comparison results which count as a match
     * @return true if a neighbouring pair of segments compares to one of the comparisons
     */
    private boolean comparisonMatches(Set<Segment.Comparison> comparisons) {
        
        // Point events are not used and no INTERSECTION events are generated. Only pairs that
        // become adjacent on add or remove are compared, and the first match returns at once.
        PriorityQueue<Event> events = new PriorityQueue<Event>(Math.max(1, segments.size()*2));
    
        for (Segment segment : segments) {
            events.add(new Event(Math.min(segment.getX1(), segment.getX2()), Event.EventType.LEFT, segment));
            events.add(new Event(Math.max(segment.getX1(), segment.getX2()), Event.EventType.RIGHT, segment));
        }
        
        // This works on the instance sweepLine, which is replaced here so each query starts empty.
        sweepLine = new SweepLineImpl();
        while (!events.isEmpty()) {
            Event event = events.poll();
            Segment above;
            Segment below;
            switch (event.type) {
                case LEFT:
                    sweepLine.add(event.segment);
                    
                    // for this new segment, we compare it with the above and below segments
                    
                    above = sweepLine.above(event.segment);
                    if (above != null) {
                        if (comparisons.contains(above.compare(event.segment))) {
                            return true;
                        }
                    }
                    below = sweepLine.below(event.segment);
                    
                    if (below != null) {
                        if (comparisons.contains(below.compare(event.segment))) {
                            return true;
                        }
                    }
                    break;
                    
                case RIGHT:
                    sweepLine.remove(event.segment);
                    above = sweepLine.above(event.segment);
                    below = sweepLine.below(event.segment);
                    // after removing a segment
                    // compare the segments above and below it
                    if ((above != null) && (below != null)) {
                        if (comparisons.contains(above.compare(below))) {
                            return true;
                        }
                    }
                    break;
            }        
        }
        return false;
    }
    
    @Override
    public boolean intersectionsExist() {
        // Returns true if any pair of adjacent segments crosses or touches.
        return comparisonMatches(intersectionComparisons);
    }

    @Override
    public boolean crossingsExist() {
        // Returns true only for a true crossing; a pair that merely touches does not count.
        return comparisonMatches(crossingComparisons);
    }
}
