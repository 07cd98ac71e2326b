package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedWallplate;
import com.dalvevan.vfd.entity.model.WallplateModel;

/**
 * A wallplate: a junction array mounted on a wall, usually cabled to patch panels.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Wallplate.getAll", query = "SELECT o FROM Wallplate o"),
    @NamedQuery(name = "Wallplate.findByName",
            query = "SELECT o FROM Wallplate o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Wallplate.findByNameIgnoreCase",
            query = "SELECT o FROM Wallplate o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Wallplate.findOnPlan",
            query = "SELECT DISTINCT o FROM Wallplate o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Wallplate.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Wallplate o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class Wallplate extends JunctionArray implements DetachedWallplate {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the wallplate its model and automatic name.
     */
    public Wallplate with(WallplateModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this wallplate: names and status.
     */
    public Wallplate with(DetachedWallplate wallplate) {
        copyEquipmentState(wallplate);
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "wallplate";
    }
}
