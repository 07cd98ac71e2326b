/*
 * Mast is a persisted piece of equipment that stores its own width, height and depth instead of
 * taking them from a model. Its named queries find masts by name pattern or by the plan they are
 * placed on directly. It is created with with(String), and with(DetachedMast) later overwrites its
 * shared equipment state and all three sizes at once.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedMast;
import com.dalvevan.vfd.entity.facility.IVolumetric;

/**
 * A mast carrying antennas. It has no library model; its size is its own.
 */
@Entity
@NamedQueries({
    // Only direct placement on a plan is queried; there is no nested query for masts. The name
    // patterns escape with a backslash.
    @NamedQuery(name = "Mast.getAll", query = "SELECT o FROM Mast o"),
    @NamedQuery(name = "Mast.findByName", query = "SELECT o FROM Mast o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Mast.findByNameIgnoreCase",
            query = "SELECT o FROM Mast o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Mast.findOnPlan",
            query = "SELECT DISTINCT o FROM Mast o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Mast.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Mast o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class Mast extends Equipment implements DetachedMast, IVolumetric {

    private static final long serialVersionUID = 1L;

    // The sizes default to 0, so a mast made with with(String) has no size until
    // with(DetachedMast) or the setters give it one.
    private double width;

    private double height;

    private double depth;

    /**
     * Gives the mast its automatic name.
     */
    public Mast with(String name) {
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this mast: names, status and size.
     */
    public Mast with(DetachedMast mast) {
        copyEquipmentState(mast);
        // The sizes are copied as given, with no check for zero or negative values.
        width = mast.getWidth();
        height = mast.getHeight();
        depth = mast.getDepth();
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "mast";
    }

    // These getters answer the IVolumetric size queries from the mast's own fields.
    @Override
    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    @Override
    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }
}
