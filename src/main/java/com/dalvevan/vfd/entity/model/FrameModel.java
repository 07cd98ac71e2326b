/*
 * Describes a frame's mount layout, meaning how many columns, how many mount positions each holds,
 * their width, vertical spacing and offset, and the counting direction, on top of the name and
 * size set through withNameAndSize. The full with method sets all of these at once, and the
 * detached-copy version reads every value from the copy and forwards to it, so editing replaces
 * the whole layout.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedFrameModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of a frame: columns of mount positions, their spacing and the direction in
 * which positions are counted.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "FrameModel.getAll", query = "SELECT m FROM FrameModel m"),
    @NamedQuery(name = "FrameModel.findByName", query = "SELECT m FROM FrameModel m WHERE m.name = :name"),
    @NamedQuery(name = "FrameModel.findByNameIgnoreCase", query = "SELECT m FROM FrameModel m WHERE lower(m.name) = lower(:name)")
})
public class FrameModel extends VfdModel implements DetachedFrameModel {

    private static final long serialVersionUID = 1L;

    // A single mountPositionsPerColumn value is kept for all columns; neither count is
    // range-checked here.
    private int columns;

    private int mountPositionsPerColumn;

    private double mountWidth;

    private double verticalSpacing;

    private double verticalDisplacement;

    private boolean measuredUpward;

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getMountPositionsPerColumn() {
        return mountPositionsPerColumn;
    }

    public void setMountPositionsPerColumn(int mountPositionsPerColumn) {
        this.mountPositionsPerColumn = mountPositionsPerColumn;
    }

    public double getMountWidth() {
        return mountWidth;
    }

    public void setMountWidth(double mountWidth) {
        this.mountWidth = mountWidth;
    }

    public double getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(double verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public double getVerticalDisplacement() {
        return verticalDisplacement;
    }

    public void setVerticalDisplacement(double verticalDisplacement) {
        this.verticalDisplacement = verticalDisplacement;
    }

    /**
     * Whether mount positions are counted from the bottom of the frame upward.
     */
    public boolean isMeasuredUpward() {
        return measuredUpward;
    }

    /**
     * Sets whether mount positions are counted upward (the library spec's flag).
     */
    public void setMeasuredUpward(boolean measuredUpward) {
        // Only changes the stored flag; nothing else in the model is recomputed.
        this.measuredUpward = measuredUpward;
    }

    // Takes width, depth, height in the order withNameAndSize uses, then the layout with
    // verticalSpacing before verticalDisplacement and mountWidth last; callers passing positional
    // arguments must keep that order, since all three are doubles and a swap still compiles.
    public FrameModel with(String name, double width, double depth, double height, int columns,
            int mountPositionsPerColumn, double verticalSpacing, double verticalDisplacement, double mountWidth,
            boolean measuredUpward) {
        withNameAndSize(name, width, depth, height);
        this.columns = columns;
        this.mountPositionsPerColumn = mountPositionsPerColumn;
        this.verticalSpacing = verticalSpacing;
        this.verticalDisplacement = verticalDisplacement;
        this.mountWidth = mountWidth;
        this.measuredUpward = measuredUpward;
        return this;
    }

    /**
     * Copies the editable values (name, size and mount layout) of a detached copy.
     */
    public FrameModel with(DetachedFrameModel model) {
        // Reads the copy's values in exactly the order the full with method expects, so the copy's
        // measuredUpward flag replaces this one as well.
        return with(model.getName(), model.getWidth(), model.getDepth(), model.getHeight(), model.getColumns(),
                model.getMountPositionsPerColumn(), model.getVerticalSpacing(), model.getVerticalDisplacement(),
                model.getMountWidth(), model.isMeasuredUpward());
    }
}
