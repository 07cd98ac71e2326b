package com.dalvevan.vfd.polygon;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/**
 * 	The Intersection calculator finds all intersections between all polygons.
 * 	The results can be queried by requesting a specific pair of intersecting polygons
 * 	The code can differentiate polygons from the same plan (simple) and any two polygons.
 * 	Intersection results are cached by the calculator.  Clear should be called before running 
 * 	each query.
 *
 */
@Stateful
@StatefulTimeout(-1)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED) // a stateful bean in a transaction is held by it until it ends
public class AllIntersectionCalcImpl implements AllIntersectionCalc  {

	private static final Logger log = Logger.getLogger(AllIntersectionCalcImpl.class);

	/**
	 * The main structure used internally indexes each polygon with a 
	 * map from each intersecting polygon to their intersections
	 */
	private Map<Object, Map<Object, Intersections>> intersections = new HashMap<Object, Map<Object, Intersections>>();

	/**
	 * Remove all calculations for all polygons and intersections
	 */
	@Override
	public void clear() {
		intersections.clear();
	}


	/**
	 * Indicate there is an intersection of the polygons
	 * @param a first polygon
	 * @param b second polygon
	 * @return true if intersections were recorded for the pair
	 */
	@Override
	public boolean intersect(Object a, Object b) {
		// containsKey is checked first so a polygon never passed to add() gives false instead of a
		// lookup on a missing inner map. An added polygon only has an inner entry for partners it
		// actually crossed.
		return intersections.containsKey(a) && intersections.get(a).containsKey(b);
	}

	// ----------------------------------------------------------------------------
	//  				Intersection interface functions below
	// ----------------------------------------------------------------------------
	@Override
	public void add(Segment segment) {
		Object p = segment.getPolygon();
		// One inner map per polygon, created by its first added segment and reused by the rest.
		// intersect() relies on this map existing for both polygons.
		if(!intersections.containsKey(p)) {
			intersections.put(p, new HashMap<Object, Intersections>());
		}
	}

	@Override
	public void event(Event event) { }

	@Override
	public void finish() { }

	/**
	 * Intersections are recorded between any two polygons bi-directionally.
	 */
	@Override
	public void intersect(double xEvent, Segment above, Segment below, double x, double y) {

		Object o1 = above.getPolygon();
		Object o2 = below.getPolygon();

		// The same Intersections object is stored under both key orders, so (a, b) and (b, a)
		// share one instance and each crossing is recorded only once.
		Intersections ints = intersections.get(o1).get(o2);
		if(ints == null) {
			ints = new Intersections(o1, o2);
			intersections.get(o1).put(o2, ints);
			intersections.get(o2).put(o1, ints);
		}
		
		// The third coordinate is always 0.0 here.
		ints.addIntersection(x, y, 0.0);
	}

	@Override
	public void point(Point point) { }

	@Override
	public void remove(Segment segment) { }

	@Override
	public void start(SweepLine sweepLine) { }

	@Override
	public void swap(Segment segment1, Segment segment2) { }

	@Override
	public Intersections getIntersections(Object a, Object b) {
		// a must have been added. The result is null when b never crossed a.
		return intersections.get(a).get(b);
	}


	@Override
	public Map<Object, Map<Object, Intersections>> getAllIntersections() {
		// This is the live internal map and clear() empties it.
		return intersections;
	}
}
