/*
 * Holds one point where a polyline passes into a region: the point, its parameter along the
 * polyline and the region found there, plus an optional raceway set afterwards.
 * PolygonCalcImpl.findRegionsAlongPolyline builds these, orders them by parameter through
 * compareTo, and merges close neighbours by rewriting region in place. Equality tolerates 1e-9 on
 * point and parameter, so hashCode draws only on region and raceway.
 */
package com.dalvevan.vfd.polygon;

import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.facility.Region;

import javax.vecmath.Point3d;

public class PolylineTransition implements Comparable<PolylineTransition> {
    private Region region;
    private IRaceway raceway;
    private Point3d pt;
    /**
     * Position along the polyline as the cable router computes it; the only key used for ordering.
     */
    private double param;

    public PolylineTransition() {
    }

    public PolylineTransition(Region region, Point3d pt, double param) {
        this.region = region;
        this.pt = pt;
        this.param = param;
        this.raceway = null;
    }

    public double getParameter() {
        return param;
    }

    public void setParameter(double param) {
        this.param = param;
    }

    public Point3d getPoint() {
        return pt;
    }

    public void setPoint(Point3d pt) {
        this.pt = pt;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public IRaceway getRaceway() {
        return raceway;
    }

    public void setRaceway(IRaceway raceway) {
        this.raceway = raceway;
    }

    @Override
    public int compareTo(PolylineTransition o) {
        // Ascending by parameter with no tolerance, so 1.0 sorts before 1.0000000001 even though
        // sameParameter treats the two as equal.
        return this.param > o.getParameter() ? 1 : (this.param < o.getParameter() ? -1 : 0);
    }

    public boolean sameParameter(PolylineTransition o) {
        return Math.abs(this.param - o.getParameter()) < 1e-9;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PolylineTransition)) {
            return false;
        }
        final PolylineTransition other = (PolylineTransition) obj;
        // Region and raceway match when both are null or equals holds; a null on only one side is
        // a mismatch.
        if (this.region != other.region && (this.region == null || !this.region.equals(other.region))) {
            return false;
        }
        if (this.raceway != other.raceway && (this.raceway == null || !this.raceway.equals(other.raceway))) {
            return false;
        }
        // TODO add smarter point tolerance check
        if (this.pt != other.pt && (this.pt == null || !this.pt.epsilonEquals(other.pt, 1e-9))) {
            return false;
        }
        if (Math.abs(this.param - other.param) >= 1e-9) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + (this.region != null ? this.region.hashCode() : 0);
        hash = 29 * hash + (this.raceway != null ? this.raceway.hashCode() : 0);
        // The point and the parameter are left out of the hash, since equals() compares both
        // within a tolerance.
        hash = 29 * hash;
        return hash;
    }
}
