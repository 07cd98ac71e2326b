package com.dalvevan.vfd.polygon;

import org.apache.log4j.Logger;

/** Represents a line segment.
 *
 *  The line segment has orientation.  A call to orient() will make the x coordinates
 *  increasing.  If x coordinates are equal the ycoordinates will be increasing.
 *
 */
public class Segment
{
    /**
     * Logger is declared but nothing in this class writes to it.
     */
    private static final Logger log = Logger.getLogger(Segment.class);

    /**
     * Result of compare(); see the rules documented there.
     */
    public static enum Comparison { DISJOINT, TOUCH, CROSS }

    private double x1;
    private double y1;
    private double x2;
    private double y2;
    /**
     * Carried only for getPolygon() and toString(); no geometric method reads it.
     */
    private Object polygon;

    public Segment(double x1, double y1, double x2, double y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.orient();
    }

    public Segment(double x1, double y1, double x2, double y2, Object polygon)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.polygon = polygon;
        this.orient();
    }

    /**
     * Puts the endpoint with the smaller x first, or the smaller y when x is equal, so every
     * method can rely on x1 <= x2. Example: (3,1)-(1,5) becomes (1,5)-(3,1). Both constructors
     * call this after the fields are set.
     */
    private void orient()
    {
        if( (x1>x2) || (x1==x2 && y1>y2) ) {
            double tmp = x1;
            x1 = x2;
            x2 = tmp;
            tmp = y1;
            y1 = y2;
            y2 = tmp;
        }
    }

    public double getX1() { return x1; }
    public double getY1() { return y1; }
    public double getX2() { return x2; }
    public double getY2() { return y2; }
    public Object getPolygon() { return polygon; }

    /**
     * Evaluates the infinite line through the segment, not clamped to [x1,x2]. Example: for
     * (0,0)-(2,4), getY(3) returns 6. A segment narrower than 1e-12 in x always yields y1.
     */
    public double getY(double x)
    {
        double dy = y2 - y1;
        double dx = x2 - x1;    //x1<=x2
        if (Math.abs(dx) < 1e-12) {
            return y1; //can't return anything sensible but y1
        }
        double y = (dy / dx) * (x - x1) + y1;
        return y;
    }

    private double dot(double x1, double y1, double x2, double y2)
    {
        return x1*x2 + y1*y2;
    }

    /**
     * Computes the parametric intersection of the line through this segment with the
     * line through another segment.
     *
     * @param line2 the line to intersect
     * @return null if the segments are parallel.  Otherwise, a vector of two
     * values are returned describing the parametric intersection parameters u and v
     * such that this.p1 + u*(this.p2-this.p1) and
     * line2.p1 + v*(line2.p2-line2.p1) are the same point.
     */
    public double[] getParametricIntersection(Segment line2)
    {
        // These are cross products. Example: this (0,0)-(2,0), line2 (1,-1)-(1,1) gives u_numer 2,
        // v_numer 2, denom 4, so u = v = 0.5, the point (1,0).
        double u_numer = ((line2.x2-line2.x1)*(y1-line2.y1) - (line2.y2-line2.y1)*(x1-line2.x1));
        double v_numer = ((x2-x1)*(y1-line2.y1) - (y2-y1)*(x1-line2.x1));
        double denom = ((line2.y2-line2.y1)*(x2-x1) - (line2.x2-line2.x1)*(y2-y1));

        // Only an exact zero counts as parallel; nearly parallel lines return very large u and v
        // instead of null.
        if(denom == 0.0)
            return null;

        double[] uv = new double[2];
        uv[0] = u_numer/denom;
        uv[1] = v_numer/denom;

        return uv;
    }

    /**
     * u is not clamped, so values outside [0,1] give points on the extended line.
     */
    public double[] getPoint(double u)
    {
        double[] point = new double[2];
        point[0] = x1 + u*(x2-x1);
        point[1] = y1 + u*(y2-y1);

        return point;
    }

    /**
     * Wrapper for getParametricIntersection().  Will make sure that the point of
     * intersection is sensible, i.e. that the u and v are both strictly between 0 and 1.
     *
     * @param line2
     * @return null if no valid intersection, otherwise the point of intersection
     */
    public double[] getCrossingPoint(Segment line2)
    {
        double[] uv = getParametricIntersection(line2);

        if(uv == null)
            return null;

        double u = uv[0];
        double v = uv[1];
        double eps = 0.000000001;

        boolean valid;
        
        // The range is narrowed by eps, so an intersection within 1e-9 of either segment's
        // endpoints, including a shared endpoint, returns null.
        if( u>=0.0+eps && u<=1.0-eps && v>=0.0+eps && v<=1.0-eps )
            valid = true;
        else
            valid = false;

        if(valid) {
            double[] point = getPoint(u);
            return point;
        }
        else {
            return null;
        }
    }

    /** Compare this segment with another.
     *
     * @param line2
     * @return DISJOINT only if cutting the segments in half, either cut from the line1 does not intersect either cut from line2.
     *          A simplified way to say this is <b>if the segments do not touch or cross</b>.
     *         TOUCH if the segments have a common point that is an endpoint of at least one segment, or if the smaller cut from
     *               line1 intersects the smaller cut from line2 or vice versa
     *         CROSS if not DISJOINT or TOUCH
     *
     *  This will return TOUCH for segments that touch at vertices rather than crossing.
     */
    public Comparison compare(Segment line2)
    {
        // This eps (1e-12) is tighter than getCrossingPoint's 1e-9, so a crossing between the two
        // tolerances from an end is CROSS here but null there.
        double eps = 0.000000000001;

        double u_numer = ((line2.x2-line2.x1)*(y1-line2.y1) - (line2.y2-line2.y1)*(x1-line2.x1));
        double v_numer = ((x2-x1)*(y1-line2.y1) - (y2-y1)*(x1-line2.x1));
        double denom = ((line2.y2-line2.y1)*(x2-x1) - (line2.x2-line2.x1)*(y2-y1));

        // Parallel lines; they are collinear only when both numerators are also zero, otherwise
        // they never meet.
        if(denom == 0.0)  {
            if(u_numer==0.0 && v_numer==0.0) {

                //calculate where the end points of line2 are on line1
                double m1 = dot(x2-x1, y2-y1, (line2.x1-x1), (line2.y1-y1));
                // m1 and m2 project line2's endpoints onto this segment; after dividing by the
                // squared length m3, 0 and 1 are this segment's ends. Example: this (0,0)-(2,0),
                // line2 (1,0)-(3,0) gives m1 0.5, m2 1.5, so TOUCH.
                double m2 = dot(x2-x1, y2-y1, (line2.x2-x1), (line2.y2-y1));
                double m3 = dot(x2-x1, y2-y1, (x2-x1), (y2-y1));
                // A zero-length segment here gives m3 zero and is reported DISJOINT.
                if (m3 != 0.0) {
                    m1 = m1 / m3;
                    m2 = m2 / m3;
                }
                else
                    return Comparison.DISJOINT;
                if(m1>m2) { //swap m1 and m2
                    double m_sw = m1;
                    m1=m2;
                    m2=m_sw;
                }

                // The ranges [m1,m2] and [0,1] overlap, widened by eps; collinear overlap is
                // always TOUCH, never CROSS.
                if( (m2>=0.0-eps) && (m1<=1.0+eps) ) {
                    return Comparison.TOUCH;
                }
                else {
                    return Comparison.DISJOINT;
                }
            }
            else {
                return Comparison.DISJOINT;
            }
        }

        // denom is nonzero here, so the lines meet in exactly one point.
        double u = u_numer/denom;
        double v = v_numer/denom;

        //the intersection of the lines lies outside at least one segment
        if(u<0.0-eps || u>1.0+eps || v<0.0-eps || v>1.0+eps) {
            return Comparison.DISJOINT;
        }

        //TODO:  Return a POLY_COLINEAR condition if the lines are colinear but don't line up end to end
        if(Math.abs(u)<eps || Math.abs(u-1.0)<eps || Math.abs(v)<eps || Math.abs(v-1.0)<eps) {
            //flush the small non-zeros
            return Comparison.TOUCH; //the segments share an endpoint
        }

        // After the two checks above, only u or v exactly equal to -eps or 1+eps reach the
        // DISJOINT branch.
        if(u>=0.0+eps && u<=1.0-eps && v>=0.0+eps && v<=1.0-eps) {
             //the segments cross at some point not on the vertices of the segments
            return Comparison.CROSS;
        } else {
            return Comparison.DISJOINT;
        }
    }

    /** Convenience method to determine whether two segments intersect.
     *
     * @param line2 the segment to compare to this one
     * @return true if the segments intersect.
     */
    public boolean intersects(Segment line2)
    {
        // TOUCH counts, so shared endpoints and collinear overlap intersect; crosses() excludes
        // them.
        Comparison cmp = compare(line2);
        switch (cmp) {
            case TOUCH:
            case CROSS:
                return true;
            default:
                return false;
        }
    }

    /** Convenience method to test two segments for crossing.
     *
     * @param line2 the segment to compare to this one
     * @return true if the segments cross.
     */
    public boolean crosses(Segment line2)
    {
        Comparison cmp = compare(line2);
        return cmp == Comparison.CROSS;
    }

    @Override
    public String toString()
    {
        return String.format("(Segment %.4f, %.4f -- %.4f, %.4f, %s)", this.x1, this.y1, this.x2, this.y2, this.polygon);
    }

    public double getSlope()
    {
        double dy = this.y2 - this.y1;
        double dx = this.x2 - this.x1;    //x1<=x2
        if (Math.abs(dx) < 1e-12) {
            // Near-vertical segments (|dx| < 1e-12) get a fixed finite slope rather than an
            // infinite or NaN result from dy/dx; a zero-length segment gets the positive value.
            return dy >= 0 ? 8.988465674311579E307 : -8.988465674311579E307; //vertical segment: very large slope with the sign of dy
        }
        return dy/dx;
    }
}
