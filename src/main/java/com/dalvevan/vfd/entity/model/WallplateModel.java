/*
 * Library entity for a wallplate, built on the junction array model. Both with methods hand name,
 * size and grid counts to helpers inherited from JunctionArrayModel and return this for chaining.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedWallplateModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a wallplate: a junction array.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "WallplateModel.getAll", query = "SELECT m FROM WallplateModel m"),
    @NamedQuery(name = "WallplateModel.findByName", query = "SELECT m FROM WallplateModel m WHERE m.name = :name"),
    @NamedQuery(name = "WallplateModel.findByNameIgnoreCase", query = "SELECT m FROM WallplateModel m WHERE lower(m.name) = lower(:name)")
})
public class WallplateModel extends JunctionArrayModel implements DetachedWallplateModel {

    private static final long serialVersionUID = 1L;

    // Rows and columns are passed on together with the size; for example, with("WP", 0.1, 0.02,
    // 0.1, 2, 3) asks for 2 rows and 3 columns.
    public WallplateModel with(String name, double width, double depth, double height, int numRows, int numColumns) {
        withNameSizeAndGrid(name, width, depth, height, numRows, numColumns);
        return this;
    }

    /**
     * Copies the editable values (name, size, rows and columns) of a detached copy.
     */
    public WallplateModel with(DetachedWallplateModel model) {
        copyNameSizeAndGrid(model);
        return this;
    }
}
