package com.dalvevan.vfd.polygon;

import com.dalvevan.vfd.entity.equipment.Raceway;
import com.dalvevan.vfd.entity.facility.Region;

import java.util.Collection;

import javax.ejb.Local;

/**
 * This interface is the entry point for the line segment intersection
 * which is implemented by the class LineSegmentIntersectionImpl
 * A Line segment intersection is a sweep line algorithm which is performed
 * on sets of polygons consisting of line segments, along with a visitor
 * which is invoked during the course of the line segment intersection algorithm
 * 
 * Any type of object can be used as a polygon as long as it returns its line segment
 * structure as an array of Point3d's and this can be done by creating a class which
 * implements the Polygon interface
 * 
 * Within the algorithm pairs of neighbouring line segments are compared using
 * Segment.getCrossingPoint to determine if and where they touch.
 */

@Local
public interface LineSegmentIntersection {

    /**
     * Convenience method which takes a plain set of line segments
     * each line segment is a set of four ordinates:
     * <x1, y1, x2, y2>
     * and there must be a multiple of four numbers in segments 
     * so < x1, y1, x2, y2, x3, y3, x4, y4 >
     * is an array of two line segments
     * 
     * @param segments
     * @param polygon object to which these line segments belong to
     */
    void addLineSegments(double[] segments, Object polygon);

    /**
     * adds the closed outline of a polygon as line segments
     * 
     * @param polygon
     */
    void addPolygon(Polygon polygon);

    /**
     * Adds polygons
     * 
     * @param polygons
     */
    void addPolygons(Collection<Polygon> polygons);
    
    /** 
     * adds a raceway
     * 
     * @param raceway
     */
    void addRaceway(Raceway raceway);
    
    /**
     * Adds a collection of raceways
     * 
     * @param raceways
     */
    void addRaceways(Collection<Raceway> raceways);
    
    /**
     * Adds a region
     * 
     * @param region
     */
    void addRegion(Region region);

    /**
     * Adds a collection of regions
     * 
     * @param regions
     */
    void addRegions(Collection<Region> regions);
    
    /**
     * Adds points
     * 
     * @param points
     */
    void addPoints(Collection<Point> points);

    /** 
     * This visits all events in the line segment intersection
     * algorithm 
     * 
     * @param sweepLine container object used to organize line segments in a horizontal sweep
     * @param visitor visitor called by the algorithm as the various steps of the line sweep process
     *  are encountered
     */
    void visitAllIntersections(SweepLine sweepLine, IntersectionVisitor visitor);

    /**
     * This returns true iff there are any crossing or touching segments
     * among those added via:
     * addPolygon, addPolygons, addRaceway, addRaceways, addRegion, addRegions, addLineSegments
     * 
     * @return true if an intersection was found
     */
    boolean intersectionsExist();
    
    /**
     * This is the same as intersectionsExist except that segments which
     * only touch do not count, only actual crossings
     * 
     * @return true if a crossing was found
     */
    boolean crossingsExist();
    
    /**
     * Clears the internal state of the object
     * after this lines / polygons / raceways etc. must be added again
     */
    void clear();
}
