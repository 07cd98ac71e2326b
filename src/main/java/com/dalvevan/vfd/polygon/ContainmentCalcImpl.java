package com.dalvevan.vfd.polygon;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/**
 * 	The containment calculator finds all polygon nesting or containment.  Shapely
 * 	geometries must be differentiated into multiple sets.  When using Shapely it is 
 * 	often easiest to lump all the polygons together, compute nesting and then sort the
 * 	polygons based on the nesting relationships.
 * 
 * 	@see VfdPolygon
 *
 */
@Stateful
@StatefulTimeout(-1)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED) // a stateful bean in a transaction is held by it until it ends
public class ContainmentCalcImpl implements ContainmentCalc {

	private static final Logger log = Logger.getLogger(ContainmentCalcImpl.class);

	/**
	 * Events closer than this in x are treated as one scanline position.
	 */
	private static final double EPSILON = 1e-09;

	// container = map(inner, outer)
	private Map<Object, Object> containers = new HashMap<Object, Object>();

	// Added segments, swaps and points recorded since the last scanline advance
	private List<Segment> adds = new ArrayList<Segment>();
	private List<Segment[]> swaps = new ArrayList<Segment[]>();
	private List<Point> points = new ArrayList<Point>();
	/**
	 * Starting at -MAX_VALUE makes the first event always advance the scanline.
	 */
	private double xOld = -Double.MAX_VALUE;
	private SweepLine sweepLine = null;


	/**
	 * 	Remove all containments
	 */
	@Override
	public void clear() {
		containers.clear();
		adds.clear();
		swaps.clear();
		points.clear();
		xOld = -Double.MAX_VALUE;
		// A new sweep line must come through start() before the next update.
		sweepLine = null;	// same lifetime as sweep argument
	}


	/**
	 * Return the map of polygons and the outer polygon they are contained within.
	 * 
	 * @return a map List(polygon-object, containing polygon-object)
	 */
	@Override
	public Map<Object, Object> getContainmentMap() {
		return containers;
	}


	@Override
	public Map<Object, Set<Object>> getContainmentTree() {
		// This inverts the containment map. Outermost polygons have a null container and so group
		// under the null key, which HashMap allows.
		Map<Object, Set<Object>> tree = new HashMap<Object, Set<Object>>();
		Object parent, child;
		for(Map.Entry<Object, Object> entry : this.getContainmentMap().entrySet()) {
			parent = entry.getValue();
			child = entry.getKey();
			Set<Object> children = tree.get(parent);
			if(children == null) {
				children = new HashSet<Object>();
				tree.put(parent, children);
			}
			children.add(child);
		}
		return tree;
	}


	// ----------------------------------------------------------------------------------------------------
	//  Intersection interface functions below
	// Defer update of hierarchy until the scanline advances or the sweep finishes
	// ----------------------------------------------------------------------------------------------------
	@Override
	public void add(Segment segment) {
		adds.add(segment);
	}


	@Override
	public void point(Point point) {
		points.add(point);
	}


	@Override
	public void event(Event event) {
		if(event.type == Event.EventType.INTERSECTION) {
			log.debug(String.format("%s at %f %s %s", event.type, event.x, event.above, event.below));
		} else if(event.type == Event.EventType.POINT) {
			log.debug(String.format("%s at %f %s", event.type, event.x, event.point));
		} else {
			log.debug(String.format("%s at %f %s", event.type, event.x, event.segment));
		}
		// Buffered events are resolved only when x moves more than EPSILON past the last position,
		// so all events at one x are handled in a single update.
		if(xOld < event.x - EPSILON) {
			log.debug("advance scanline to " + event.x);
			xOld = event.x;
			update();
		}
	}


	@Override
	public void finish() {
		// Flushes whatever is still buffered from the last x.
		update();
	}


	@Override
	public void intersect(double xEvent, Segment above, Segment below, double x, double y) {
		log.debug(String.format("intersect %s and %s at %f, %f", below, above, x, y));
	}


	@Override
	public void remove(Segment segment) { }


	@Override
	public void start(SweepLine updatedSweepLine) {
		this.sweepLine = updatedSweepLine;
	}


	@Override
	public void swap(Segment segment1, Segment segment2) {
		swaps.add(new Segment[] {segment1, segment2});
	}


	/**
	 * 	Find the innermost polygon containing (x, y), ignoring the given polygon itself
	 */
	Object findContainerOf(double x, double y, Object polygon) {

		// The loop assumes segments come in increasing y at x and stops at the first one at or
		// above the point.
		Iterator<Segment> iter = sweepLine.sweepLineIterator(x);

		// Walk the segments at x below the point; a polygon crossed once is open, twice is closed
		Deque<Object> nesting = new ArrayDeque<Object>();
		while(iter.hasNext()) {

			Segment s = iter.next();

			// Own edges are skipped so a polygon is never its own container.
			if(s.getPolygon().equals(polygon)) continue;
			// Vertical segments are skipped, since they have no single y at x.
			if(Math.abs(s.getX1() - s.getX2()) < EPSILON) continue;

			if(s.getY(x) >= y - EPSILON) {

				// The top of the stack is the most recently opened polygon still open, which is
				// the innermost one. The result is null when none is open.
				return nesting.peek();

			} else {

				Object p = s.getPolygon();
				// Crossing parity: the first edge of a polygon below the point opens it and a
				// second edge closes it again.
				if(nesting.contains(p)) nesting.remove(p);
				else nesting.push(p);
			}
		}

		// Also reached when no edge lies above the point.
		return null;	// null signifies outside universe
	}



	/**
	 * Make updates of recorded events in the scanline up to the current position
	 * and at registered point events.
	 * 
	 * This function is called when the scanline advances and when the sweep finishes.
	 */
	private void update() {

		// Point results are stored unconditionally, while first-segment results below skip any
		// polygon already mapped. So in the same update a point decides first.
		for(Point point : points) {

			Object container = findContainerOf(point.getX(), point.getY(), point.getPolygon());
			containers.put(point.getPolygon(), container);
			log.debug(String.format("map  %s -> %s", point, container));
		}

		for(Segment segment : adds) {

			//  Containers only make sense for first segments of polygons
			Object polygon = segment.getPolygon();
			if(polygon == null) continue;
			// Only the first segment seen for a polygon sets its container.
			if(containers.containsKey(polygon)) continue;

			Object container = findContainerOf(segment.getX1(), segment.getY1(), segment.getPolygon());
			containers.put(polygon, container);
			log.debug(String.format("map  %s -> %s", polygon, container));
		}

		// Adjust containers for swaps
		for(Segment[] pair : swaps) {
			Segment segment1 = pair[0];
			Segment segment2 = pair[1];

			Object parent1 = containers.get(segment1.getPolygon());
			Object parent2 = containers.get(segment2.getPolygon());
			// When the edges of a nested pair swap, the inner polygon is moved up to the outer
			// polygon's own container.
			if(parent1 == segment2.getPolygon()) {
				containers.put(segment1.getPolygon(), parent2);
				log.debug(String.format("remap: %s -> %s", segment1.getPolygon(), parent2));
			}
			if(parent2 == segment1.getPolygon()) {
				containers.put(segment2.getPolygon(), parent1);
				log.debug(String.format("remap: %s -> %s", segment2.getPolygon(), parent1));
			}
		}

		// Buffers are emptied so each event is resolved only once.
		adds.clear();
		swaps.clear();
		points.clear();
	}
}
