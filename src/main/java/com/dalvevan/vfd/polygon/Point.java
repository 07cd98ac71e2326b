/*
 * An immutable 2D point tagged with the polygon it belongs to, or with null when made by the
 * two-argument constructor. The sweep line queues each point as a POINT event at its x and passes
 * it to the visitor.
 */
package com.dalvevan.vfd.polygon;

public class Point {
    
    private double x;
    
    private double y;
    
    private Object polygon;
    
    public Point(double x, double y, Object polygon) {
        this.x = x;
        this.y = y;
        this.polygon = polygon;
    }
    
    public Point(double x, double y) {
        this.x = x;
        this.y = y;
        this.polygon = null;
    }
    
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
    
    public Object getPolygon() {
        return polygon;
    }
    
    @Override
    public String toString() {
        return String.format("(Point %.4f, %.4f, %s", x, y, polygon);
    }
}
