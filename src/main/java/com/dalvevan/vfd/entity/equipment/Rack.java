/*
 * Maps a rack, an `Equipment` subclass with no fields of its own, together with named queries. The
 * queries find racks by name and by the plan or bayline that holds them directly or through nested
 * containers, and list a rack's placements ordered by z. One `with` sets up a new rack from a
 * model and an automatic name. The other copies the editable state, clearances included, from a
 * detached copy.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedRack;
import com.dalvevan.vfd.entity.facility.IClearance;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.RackModel;

/**
 * A rack: equipment holding chassis, patch panels and stacks one above the other at heights
 * measured in rack units, through rack placements.
 */
@Entity
@NamedQueries({
    // The LIKE queries use backslash as the escape character, so a literal % or _ in a name is
    // passed as \% or \_, and the IgnoreCase forms lower both sides. `findNestedInPlan` walks up
    // the containers: p1 is the rack's own placement and c1 its container, and p2 to p5 are the
    // placements of each next container. A rack matches when any of p2 to p5 lies in the plan, and
    // the LEFT JOINs keep shorter chains. So a rack in a bayline placed on the plan matches
    // through p2, while p1 itself is never tested against the plan.
    @NamedQuery(name = "Rack.getAll", query = "SELECT o FROM Rack o"),
    @NamedQuery(name = "Rack.findByName", query = "SELECT o FROM Rack o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Rack.findByNameIgnoreCase",
            query = "SELECT o FROM Rack o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Rack.findOnPlan",
            query = "SELECT DISTINCT o FROM Rack o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Rack.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Rack o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Rack.findOnBayline",
            query = "SELECT DISTINCT o FROM Rack o JOIN o.containers p "
                    + "WHERE p.container = :bayline"),
    @NamedQuery(name = "Rack.findOnBaylineByNameIC",
            query = "SELECT DISTINCT o FROM Rack o JOIN o.containers p "
                    + "WHERE p.container = :bayline "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Rack.findNestedInPlan",
            query = "SELECT DISTINCT o FROM Rack o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan)"),
    @NamedQuery(name = "Rack.findNestedInPlanByNameIC",
            query = "SELECT DISTINCT o FROM Rack o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan) "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Rack.listItemsInOrder",
            query = "SELECT p.item FROM RackPlacement p WHERE p.container = :rack "
                    + "ORDER BY p.z"),
    @NamedQuery(name = "Rack.listLocationsInOrder",
            query = "SELECT p FROM RackPlacement p WHERE p.container = :rack ORDER BY p.z")
})
public class Rack extends Equipment implements DetachedRack, IVolumetric, IClearance {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the rack its model and automatic name.
     */
    public Rack with(RackModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this rack: names, status and clearances.
     */
    public Rack with(DetachedRack rack) {
        // After the state handled by `copyEquipmentState`, the top, bottom, left and right
        // clearances are taken from the detached copy one by one.
        copyEquipmentState(rack);
        setTopClearance(rack.getTopClearance());
        setBottomClearance(rack.getBottomClearance());
        setLeftClearance(rack.getLeftClearance());
        setRightClearance(rack.getRightClearance());
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        // Returns the fixed type name "rack". Each equipment class shown returns its own name
        // here, such as "site_entry".
        return "rack";
    }
}
