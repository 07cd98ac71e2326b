package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedAdapter;
import com.dalvevan.vfd.entity.model.AdapterModel;

/**
 * An adapter: a small junction array joining connectors, for example a coupler in a panel.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Adapter.getAll", query = "SELECT o FROM Adapter o"),
    @NamedQuery(name = "Adapter.findByName",
            query = "SELECT o FROM Adapter o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Adapter.findByNameIgnoreCase",
            query = "SELECT o FROM Adapter o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Adapter.findOnPlan",
            query = "SELECT DISTINCT o FROM Adapter o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Adapter.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Adapter o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class Adapter extends JunctionArray implements DetachedAdapter {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the adapter its model and automatic name.
     */
    public Adapter with(AdapterModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this adapter: names and status.
     */
    public Adapter with(DetachedAdapter adapter) {
        copyEquipmentState(adapter);
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "adapter";
    }
}
