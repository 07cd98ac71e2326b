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

import com.dalvevan.api.vfd.dto.equipment.DetachedVerticalRaceway;
import com.dalvevan.vfd.entity.facility.IRaceway;
import com.dalvevan.vfd.entity.model.VerticalRacewayModel;

/**
 * A vertical raceway (riser) between elevations; its polygon holds its points, one per elevation
 * it reaches, in the coordinates of its location. Its width and depth come from its model. Cables
 * are routed through it by raceway paths.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "VerticalRaceway.getAll", query = "SELECT o FROM VerticalRaceway o"),
    @NamedQuery(name = "VerticalRaceway.findByName",
            query = "SELECT o FROM VerticalRaceway o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "VerticalRaceway.findByNameIgnoreCase",
            query = "SELECT o FROM VerticalRaceway o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "VerticalRaceway.findOnPlan",
            query = "SELECT DISTINCT o FROM VerticalRaceway o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "VerticalRaceway.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM VerticalRaceway o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class VerticalRaceway extends Equipment implements DetachedVerticalRaceway, IRaceway {

    private static final long serialVersionUID = 1L;

    /**
     * The polygon as "x,y,z" points separated by ";".
     */
    @Lob
    private String polygonPoints;

    @OneToMany(mappedBy = "verticalRaceway")
    private Set<RacewayPath> paths = new HashSet<>();

    /**
     * Gives the vertical raceway its model and automatic name.
     */
    public VerticalRaceway with(VerticalRacewayModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this vertical raceway: names,
     * status and polygon.
     */
    public VerticalRaceway with(DetachedVerticalRaceway verticalRaceway) {
        copyEquipmentState(verticalRaceway);
        setPolygon(verticalRaceway.getPolygon());
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "vertical_raceway";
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

    /**
     * The cable legs routed through this raceway.
     */
    public Set<RacewayPath> getPaths() {
        return paths;
    }
}
