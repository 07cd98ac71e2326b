/*
 * Library entity for a rack, stored in the single table shared by every VfdModel subclass. It adds
 * no columns of its own and sets its values through the base class's name-and-size helpers.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedRackModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a rack.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "RackModel.getAll", query = "SELECT m FROM RackModel m"),
    @NamedQuery(name = "RackModel.findByName", query = "SELECT m FROM RackModel m WHERE m.name = :name"),
    @NamedQuery(name = "RackModel.findByNameIgnoreCase", query = "SELECT m FROM RackModel m WHERE lower(m.name) = lower(:name)")
})
public class RackModel extends VfdModel implements DetachedRackModel {

    private static final long serialVersionUID = 1L;

    // Fluent initialiser that sets name, width, depth and height in one call and returns this, so
    // it can be chained after construction.
    public RackModel with(String name, double width, double depth, double height) {
        withNameAndSize(name, width, depth, height);
        return this;
    }

    /**
     * Copies the editable values (name and size) of a detached copy.
     */
    public RackModel with(DetachedRackModel model) {
        copyNameAndSize(model);
        return this;
    }
}
