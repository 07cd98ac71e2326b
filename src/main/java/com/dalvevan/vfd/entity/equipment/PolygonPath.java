package com.dalvevan.vfd.entity.equipment;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.vecmath.Point3d;

/**
 * A leg of a cable route along a free polyline (the bends the user drew), in plan coordinates.
 */
@Entity
public class PolygonPath extends Path {

    private static final long serialVersionUID = 1L;

    /**
     * The polyline as "x,y,z" points separated by ";".
     */
    @Lob
    private String polygonPoints;

    /**
     * Makes this leg number sequence of the cable's route, along the polyline.
     */
    public PolygonPath with(Cable cable, int sequence, List<Point3d> polygon) {
        setPolygon(polygon);
        setLeg(sequence, cable);
        return this;
    }

    /**
     * A copy of the polyline's points; change it through {@link #setPolygon(List)}.
     */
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
}
