package com.dalvevan.vfd.entity.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.vecmath.Point3d;

import com.dalvevan.api.vfd.dto.equipment.DetachedRaceway;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.model.RacewayModel;

/**
 * A horizontal raceway (cable tray) whose centre line is a polyline in the coordinates of its
 * location; its width, depth and corner radius come from its model. Cables are routed through it
 * by raceway paths.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Raceway.getAll", query = "SELECT o FROM Raceway o"),
    @NamedQuery(name = "Raceway.findByName",
            query = "SELECT o FROM Raceway o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Raceway.findByNameIgnoreCase",
            query = "SELECT o FROM Raceway o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Raceway.findOnPlan",
            query = "SELECT DISTINCT o FROM Raceway o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Raceway.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Raceway o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class Raceway extends Equipment implements DetachedRaceway, IRaceway {

    private static final long serialVersionUID = 1L;

    /**
     * The polyline as "x,y,z" points separated by ";".
     */
    @Lob
    private String polygonPoints;

    @OneToMany(mappedBy = "raceway")
    private Set<RacewayPath> paths = new HashSet<>();

    /**
     * Gives the raceway its model and automatic name.
     */
    public Raceway with(RacewayModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this raceway: names, status and centre line.
     */
    public Raceway with(DetachedRaceway raceway) {
        copyEquipmentState(raceway);
        setPolygon(raceway.getPolygon());
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "raceway";
    }

    /**
     * The inner radius of the corners, from the model; 0 without a raceway model.
     */
    public double getInnerRadius() {
        if (getModel() instanceof RacewayModel) {
            return ((RacewayModel) getModel()).getInnerRadius();
        }
        return 0.0;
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

    @Override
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

    /**
     * The cable legs routed through this raceway.
     */
    public Set<RacewayPath> getPaths() {
        return paths;
    }
}
