/*
 * Persists an adapter as a junction array model and lets callers fill it in a chained style; both
 * with methods hand the work to helpers inherited from JunctionArrayModel and return this same
 * entity.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedAdapterModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of an adapter: a junction array.
 */
@Entity
@NamedQueries({
    // The ignore-case lookup lowers both the stored name and the parameter, so "Adapter" and
    // "ADAPTER" find the same row.
    @NamedQuery(name = "AdapterModel.getAll", query = "SELECT m FROM AdapterModel m"),
    @NamedQuery(name = "AdapterModel.findByName", query = "SELECT m FROM AdapterModel m WHERE m.name = :name"),
    @NamedQuery(name = "AdapterModel.findByNameIgnoreCase", query = "SELECT m FROM AdapterModel m WHERE lower(m.name) = lower(:name)")
})
public class AdapterModel extends JunctionArrayModel implements DetachedAdapterModel {

    private static final long serialVersionUID = 1L;

    public AdapterModel with(String name, double width, double depth, double height, int numRows, int numColumns) {
        withNameSizeAndGrid(name, width, depth, height, numRows, numColumns);
        return this;
    }

    /**
     * Copies the editable values (name, size, rows and columns) of a detached copy.
     */
    public AdapterModel with(DetachedAdapterModel model) {
        // The copy is only read; its values land in this managed entity, which is then returned
        // for chaining.
        copyNameSizeAndGrid(model);
        return this;
    }
}
