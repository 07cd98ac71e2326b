package com.dalvevan.vfd.entity.facility;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.vecmath.Point3d;

import com.dalvevan.api.vfd.dto.facility.DetachedRegion;

/**
 * An area of a plan outlined by a closed polygon in the coordinates of its location; it can
 * hold other items. A rectangular region has the corners (0,0), (w,0), (w,h), (0,h).
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Region.getAll", query = "SELECT o FROM Region o"),
    @NamedQuery(name = "Region.findByName", query = "SELECT o FROM Region o WHERE o.name = :name"),
    @NamedQuery(name = "Region.findByNameIgnoreCase",
            query = "SELECT o FROM Region o WHERE lower(o.name) = lower(:name)"),
    @NamedQuery(name = "Region.findOnPlan",
            query = "SELECT DISTINCT o FROM Region o JOIN o.containers p WHERE p.container = :plan"),
    @NamedQuery(name = "Region.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Region o JOIN o.containers p WHERE p.container = :plan"
                    + " AND lower(o.name) = lower(:name)")
})
public class Region extends VfdContainer implements DetachedRegion {

    private static final long serialVersionUID = 1L;

    /**
     * The polygon as "x,y,z" points separated by ";".
     */
    @Lob
    private String polygonPoints;

    private boolean rectangle;

    /**
     * Names the region and makes it the rectangle width by height.
     */
    public Region with(String name, double width, double height) {
        setAutoDisplayName(name);
        List<Point3d> points = new ArrayList<>();
        points.add(new Point3d(0, 0, 0));
        points.add(new Point3d(width, 0, 0));
        points.add(new Point3d(width, height, 0));
        points.add(new Point3d(0, height, 0));
        setPolygon(points);
        rectangle = true;
        return this;
    }

    /**
     * Names the region and gives it the polygon.
     */
    public Region with(String name, List<Point3d> polygon) {
        setAutoDisplayName(name);
        setPolygon(polygon);
        rectangle = false;
        return this;
    }

    /**
     * Copies the user's names, the polygon and the rectangle flag from a detached copy.
     */
    public Region with(DetachedRegion region) {
        copyUserNames(region);
        setPolygon(region.getPolygon());
        rectangle = region.isRectangle();
        return this;
    }

    /**
     * A copy of the polygon's points; change it through {@link #setPolygon(List)}.
     */
    @Override
    public List<Point3d> getPolygon() {
        List<Point3d> points = new ArrayList<>();
        if (polygonPoints != null && !polygonPoints.isEmpty()) {
            for (String p : polygonPoints.split(";")) {
                String[] c = p.split(",");
                points.add(new Point3d(Double.parseDouble(c[0]), Double.parseDouble(c[1]), Double.parseDouble(c[2])));
            }
        }
        return points;
    }

    public void setPolygon(List<Point3d> polygon) {
        StringBuilder sb = new StringBuilder();
        for (Point3d p : polygon) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(p.x).append(',').append(p.y).append(',').append(p.z);
        }
        polygonPoints = sb.toString();
    }

    @Override
    public boolean isRectangle() {
        return rectangle;
    }

    /**
     * Makes the region the axis-aligned rectangle with the opposite corners p1 and p2 (at p1's
     * height): p1, (p2.x, p1.y), p2, (p1.x, p2.y).
     */
    public void setRectangle(Point3d p1, Point3d p2) {
        List<Point3d> points = new ArrayList<>();
        points.add(new Point3d(p1.x, p1.y, p1.z));
        points.add(new Point3d(p2.x, p1.y, p1.z));
        points.add(new Point3d(p2.x, p2.y, p1.z));
        points.add(new Point3d(p1.x, p2.y, p1.z));
        setPolygon(points);
        rectangle = true;
    }
}
