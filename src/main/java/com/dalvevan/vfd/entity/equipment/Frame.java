/*
 * Frame is a persisted piece of equipment whose named JPQL queries find frames by name pattern, by
 * the plan or bayline they are placed on directly, or by a plan reached through several levels of
 * containers. Two further queries list one column's placements, or the items in them, ordered by
 * height. The with methods either set the model and automatic name on creation or copy
 * user-editable state from a detached copy. Each returns this so calls can be chained. The column
 * count is read from the model only when that model is a FrameModel.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedFrame;
import com.dalvevan.vfd.entity.facility.IClearance;
import com.dalvevan.vfd.entity.facility.IVolumetric;
import com.dalvevan.vfd.entity.model.FrameModel;

/**
 * A frame: equipment holding chassis, patch panels and stacks in one or more columns, at mount
 * positions or at free heights, through frame placements.
 */
@Entity
@NamedQueries({
    // Name queries use LIKE with a backslash escape, so callers must prefix literal % and _ with a
    // backslash; the IC variants lower both sides to ignore case. In the nested queries,
    // p2.container is the container of the frame's own container, so they match a plan two to five
    // placements up. The LEFT JOINs let shorter chains still match, while a frame placed directly
    // on the plan is left to findOnPlan. The column queries keep x in the half-open range [colMin,
    // colMax), so a placement on a shared boundary falls into only one column.
    @NamedQuery(name = "Frame.getAll", query = "SELECT o FROM Frame o"),
    @NamedQuery(name = "Frame.findByName",
            query = "SELECT o FROM Frame o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Frame.findByNameIgnoreCase",
            query = "SELECT o FROM Frame o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Frame.findOnPlan",
            query = "SELECT DISTINCT o FROM Frame o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "Frame.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM Frame o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Frame.findOnBayline",
            query = "SELECT DISTINCT o FROM Frame o JOIN o.containers p "
                    + "WHERE p.container = :bayline"),
    @NamedQuery(name = "Frame.findOnBaylineByNameIC",
            query = "SELECT DISTINCT o FROM Frame o JOIN o.containers p "
                    + "WHERE p.container = :bayline "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Frame.findNestedInPlan",
            query = "SELECT DISTINCT o FROM Frame o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan)"),
    @NamedQuery(name = "Frame.findNestedInPlanByNameIC",
            query = "SELECT DISTINCT o FROM Frame o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan) "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "Frame.listItemsInOrderForColumn",
            query = "SELECT p.item FROM FramePlacement p WHERE p.container = :frame "
                    + "AND p.x >= :colMin AND p.x < :colMax ORDER BY p.z"),
    @NamedQuery(name = "Frame.listLocationsInOrderForColumn",
            query = "SELECT p FROM FramePlacement p WHERE p.container = :frame "
                    + "AND p.x >= :colMin AND p.x < :colMax ORDER BY p.z")
})
public class Frame extends Equipment implements DetachedFrame, IVolumetric, IClearance {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the frame its model and automatic name.
     */
    public Frame with(FrameModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this frame: names, status and clearances.
     */
    public Frame with(DetachedFrame frame) {
        copyEquipmentState(frame);
        // The clearances are taken from the detached copy exactly as given, with no range check.
        setTopClearance(frame.getTopClearance());
        setBottomClearance(frame.getBottomClearance());
        setLeftClearance(frame.getLeftClearance());
        setRightClearance(frame.getRightClearance());
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        // Type token for library references; masts and patch panels return their own tokens.
        return "frame";
    }

    /**
     * The number of columns of the frame's model; 1 without a frame model.
     */
    public int getNumColumns() {
        // instanceof is false for a null model too, so a frame with no model counts as one column.
        // A FrameModel reporting 3 columns yields 3, and its value is returned unchecked.
        if (getModel() instanceof FrameModel) {
            return ((FrameModel) getModel()).getColumns();
        }
        return 1;
    }
}
