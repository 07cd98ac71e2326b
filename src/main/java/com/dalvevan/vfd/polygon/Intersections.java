/*
 * Holds the points where two polygon objects meet, each stored as an {x, y, z} array in the order
 * it was added. toString lists them as "x,y,z" triples after the two polygons.
 */
package com.dalvevan.vfd.polygon;

import java.util.ArrayList;
import java.util.List;

public class Intersections {
    private Object poly1;
    private Object poly2;
    /**
     * Package-visible, and getCoordinates returns this same list, so changes made through it show
     * in this object.
     */
    List<double[]> coordinates;

    public Intersections(Object poly1, Object poly2) {
        super();
        this.poly1 = poly1;
        this.poly2 = poly2;
        this.coordinates = new ArrayList<double[]>();
    }

    public void addIntersection(double x, double y, double z) {
        coordinates.add(new double[]{x,y,z});
    }

    public Object getPoly1() {
        return poly1;
    }

    public Object getPoly2() {
        return poly2;
    }

    public List<double[]> getCoordinates() {
        return coordinates;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("(Intersections "+poly1+" x "+poly2+": ");
        for (double[] p : coordinates) {
            buf.append(" "+p[0]+","+p[1]+","+p[2]);
        }
        buf.append(")");
        return buf.toString();
    }
}
