package com.dalvevan.vfd.polygon;

import java.util.Iterator;

import javax.ejb.Local;

/** Interface for a data structure to be used in an intersection algorithm.
 * <p>Specifically, to be used by an algorithm that sweeps a vertical line
 * across 2d space and stores a set of line segments, and has to perform
 * various operations to filter intersection candidates.
 *
 */
@Local
public interface SweepLine
{
    /** resets the structure
     */
    public void clear();

    /** Add a new segment to the structure.
     * 
     * @param segment
     */
    public void add(Segment segment);

    /** Remove segment.
     *
     * @param segment
     */
    public void remove(Segment segment);

    /**
     * <p>return the segment above the given one.<p>
     * Above is the same as below for beginning and ending
     * events.
     * 
     * @param segment
     * @return segment above or null if no segment above the given one
     */
    public Segment above(Segment segment);

    /** Return the segment below the given one.
     *  Above is the same as below for beginning and ending events.
     * 
     * @param segment
     * @return segment below or null if no segment below the given one
     */
    public Segment below(Segment segment);

    /** Swap two segments in the structure.
     * 
     * @param s1
     * @param s2
     */
    public void swap(Segment s1, Segment s2);

    /** Iterator of Segment's in corresponding order to y value of a vertical line
     * at the specified x global coordinate.
     * 
     * @param xGlobal where to sort segments
     * @return iterator over the segments
     */
    public Iterator<Segment> sweepLineIterator(double xGlobal);
}
