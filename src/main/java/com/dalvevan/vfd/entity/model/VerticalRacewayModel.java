/*
 * Library entity for a vertical raceway. It adds no columns and is filled from name, width and
 * depth only.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedVerticalRacewayModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a vertical raceway.
 */
@Entity
@NamedQueries({
    // getAll returns only vertical raceway rows from the shared model table.
    @NamedQuery(name = "VerticalRacewayModel.getAll", query = "SELECT m FROM VerticalRacewayModel m"),
    @NamedQuery(name = "VerticalRacewayModel.findByName", query = "SELECT m FROM VerticalRacewayModel m WHERE m.name = :name"),
    @NamedQuery(name = "VerticalRacewayModel.findByNameIgnoreCase", query = "SELECT m FROM VerticalRacewayModel m WHERE lower(m.name) = lower(:name)")
})
public class VerticalRacewayModel extends VfdModel implements DetachedVerticalRacewayModel {

    private static final long serialVersionUID = 1L;

    // Height is not set here, so it keeps its current value, which is 0 for a new instance.
    public VerticalRacewayModel with(String name, double width, double depth) {
        setName(name);
        setWidth(width);
        setDepth(depth);
        return this;
    }

    /**
     * Copies the editable values (name, width and depth) of a detached copy.
     */
    public VerticalRacewayModel with(DetachedVerticalRacewayModel model) {
        // Goes through the three-value with, so the detached copy's height is ignored as well.
        return with(model.getName(), model.getWidth(), model.getDepth());
    }
}
