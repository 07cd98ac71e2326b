package com.dalvevan.vfd.polygon;

import java.util.Map;
import java.util.Set;

import javax.ejb.Local;

/**
 * 	The containment calculator finds all polygon nesting or containment.  Shapely
 * 	geometries must be differentiated into multiple sets.  When using Shapely it is 
 * 	often easiest to lump all the polygons together, compute nesting and then sort the
 * 	polygons based on the nesting relationships.
 * 
 * 	@see VfdPolygon
 *
 */
@Local
public interface ContainmentCalc extends IntersectionVisitor {
	
	/**
	 * Return the map of polygons and the outer polygon they are contained within.
	 * 
	 * @return a map List(polygon-object, containing polygon-object)
	 */
	public Map<Object, Object> getContainmentMap();
	
	
	/**
	 * The tree of containment, i.e. what polygons are nested within a given polygon
	 * 
	 * @return a map List(polygon-object, set of nested polygon objects)
	 */
	public Map<Object, Set<Object>> getContainmentTree();
	
	/**
	 * 	Remove all containments and reset the algorithm
	 */
	@Override
	void clear();
}
