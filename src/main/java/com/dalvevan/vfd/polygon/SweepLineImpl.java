package com.dalvevan.vfd.polygon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ejb.Stateful;
import javax.ejb.StatefulTimeout;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

/** Data structure for use with polygon algorithms.
 * <p>
 * Maintains a data structure of segments.  Provides support for insertion into
 * the structure at the appropriate location.
 * An iterator returns segments in order for a vertical sweep line.
 *
 */
@Stateful
@StatefulTimeout(-1)
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED) // a stateful bean in a transaction is held by it until it ends
public class SweepLineImpl implements SweepLine
{
    private static final Logger log = Logger.getLogger(SweepLineImpl.class);
    /**
     * Kept in bottom-to-top order as inserted; above() is the next index and below() the previous.
     * Order changes after insertion only through swap().
     */
    private List<Segment> segments;

    public SweepLineImpl()
    {
        segments = new ArrayList<Segment>();
    }

    public void clear()
    {
        segments.clear();
    }
    
    /** return the index for insertion of a new segment
     *
     * @param x sweep line position
     * @param y the y value (used for vertical segments)
     * @param slope the new segment's slope (used for vertical segments)
     * @return index for insertion
     */
    private int insertionIndex(double x, double y, double slope)
    {
        for (int i=0; i < segments.size(); i++) {
            double ySegment = segments.get(i).getY(x);
            //between the first segment that is above, insert
            if( ySegment > y) {
                return i; //insert before this segment
            } else if(ySegment==y) {
                double slopeSegment = segments.get(i).getSlope();
                if(slopeSegment>slope) {
                    return i; //insert before this segment
                }
            }
        }
        return segments.size(); //insert after all existing segments
    }

    public void add(Segment segment)
    {
        // Ordered at the new segment's left endpoint; stored segments are evaluated there with
        // getY, which extrapolates when x lies outside them.
        int index = insertionIndex(segment.getX1(), segment.getY1(), segment.getSlope());
        segments.add(index, segment);
    }

    public void remove(Segment segment)
    {
        // Segment does not override equals, so remove, indexOf and swap find only the same
        // instance, not a copy with equal coordinates.
        segments.remove(segment);
    }
    
    public Segment above(Segment segment)
    {
        int i = segments.indexOf(segment);
        if(i==-1)
        {
            log.debug("above: did not find segment");
            return null;
        }

        if (i+1 >= segments.size()) {
            return null;
        } else {
            return segments.get(i+1);
        }
    }

    public Segment below(Segment segment)
    {
        int i = segments.indexOf(segment);
        if(i==-1)
        {
            log.debug("below: did not find segment");
            return null;
        }

        if (i-1 < 0) {
            return null;
        } else {
            return segments.get(i-1);
        }
    }

    /**
     * Returns the live list; changes to it change this structure.
     */
    List<Segment> getSegments()
    {
        return this.segments;
    }

    public void swap(Segment s1, Segment s2)
    {
        int i1 = segments.indexOf(s1);
        int i2 = segments.indexOf(s2);

        if (i1 == -1 || i2 == -1) {
            log.warn("swap: failed to find segment");
            return;
        }

        // Non-adjacent segments are only logged; the order stays unchanged.
        if (Math.abs(i1-i2) != 1) {
            log.warn("swap: segments are not adjacent");
        } else {
            segments.set(i1, s2);
            segments.set(i2, s1);
        }
    }

    /** iterator over the segments in their stored order
     *
     * @param xGlobal not used
     * @return iterator over the segments
     */
    public Iterator<Segment> sweepLineIterator(double xGlobal)
    {
        return this.segments.iterator();
    }
}
