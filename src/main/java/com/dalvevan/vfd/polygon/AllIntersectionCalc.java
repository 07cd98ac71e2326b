package com.dalvevan.vfd.polygon;

import java.util.Map;

import javax.ejb.Local;

/**
 *	The Intersection calculator finds all intersections between all polygons.
 * 	The results can be queried by requesting a specific pair of intersecting polygons
 * 	The code can differentiate polygons from the same plan (simple) and any two polygons.
 * 	Intersection results are cached by the calculator.  Clear should be called before running 
 * 	each query.
 * 
 * @see VfdPolygon
 *
 */
@Local
public interface AllIntersectionCalc extends IntersectionVisitor {
	
	/**
	 * Remove all calculations for all polygons and intersections
	 */
	@Override
	public void clear();
	
	/**
	 * Indicate there is an intersection of the polygons
	 * @param a first polygon
	 * @param b second polygon
	 * @return true if intersections were recorded for the pair
	 */
	boolean intersect(Object a, Object b);

	/**
	 * Get the intersections for a pair of polygons.  The same intersections are returned
	 * for both object orders.
	 * @param a first polygon
	 * @param b second polygon
	 * @return the intersections of the pair, or null if there are none
	 */
	Intersections getIntersections(Object a, Object b);
	
	/**
	 * 
	 * @return Map(polygon, Map(polygon, Intersections))
	 */
	Map<Object, Map<Object, Intersections>> getAllIntersections();
}
