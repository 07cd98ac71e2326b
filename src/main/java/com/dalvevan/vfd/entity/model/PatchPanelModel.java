package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedPatchPanelModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a patch panel: a junction array.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "PatchPanelModel.getAll", query = "SELECT m FROM PatchPanelModel m"),
    @NamedQuery(name = "PatchPanelModel.findByName", query = "SELECT m FROM PatchPanelModel m WHERE m.name = :name"),
    @NamedQuery(name = "PatchPanelModel.findByNameIgnoreCase", query = "SELECT m FROM PatchPanelModel m WHERE lower(m.name) = lower(:name)")
})
public class PatchPanelModel extends JunctionArrayModel implements DetachedPatchPanelModel {

    private static final long serialVersionUID = 1L;

    public PatchPanelModel with(String name, double width, double depth, double height, int numRows, int numColumns) {
        withNameSizeAndGrid(name, width, depth, height, numRows, numColumns);
        return this;
    }

    /**
     * Copies the editable values (name, size, rows and columns) of a detached copy.
     */
    public PatchPanelModel with(DetachedPatchPanelModel model) {
        copyNameSizeAndGrid(model);
        return this;
    }
}
