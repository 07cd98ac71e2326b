/*
 * PatchPanel is the persisted junction array for patch panels, with named queries to find panels
 * by name, by direct placement on a plan, bayline, rack or frame, or by a plan several containers
 * up. The with methods set the model and automatic name, or copy user-editable state from a
 * detached copy. getAvailableConnectorArray builds a row-by-column grid of the connectors on one
 * face that are still free. It shifts junction positions so the model's smallest row and column
 * land at index 0. It drops junctions that are out of service, whether through their own override
 * or through the array's status.
 */
package com.dalvevan.vfd.entity.equipment;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vfd.dto.equipment.DetachedPatchPanel;
import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.vfd.entity.model.Junction;
import com.dalvevan.vfd.entity.model.JunctionArrayModel;
import com.dalvevan.vfd.entity.model.JunctionConnector;
import com.dalvevan.vfd.entity.model.PatchPanelModel;

/**
 * A patch panel: a junction array of rows and columns of junctions, mounted in a rack or frame.
 */
@Entity
@NamedQueries({
    // The name patterns escape with a backslash, and the IC variants lower both sides. The nested
    // queries match a plan two to five placements above the panel, such as a plan holding a rack
    // that holds the panel. A panel placed directly on the plan is found by findOnPlan instead.
    @NamedQuery(name = "PatchPanel.getAll", query = "SELECT o FROM PatchPanel o"),
    @NamedQuery(name = "PatchPanel.findByName",
            query = "SELECT o FROM PatchPanel o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "PatchPanel.findByNameIgnoreCase",
            query = "SELECT o FROM PatchPanel o "
                    + "WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "PatchPanel.findOnPlan",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :plan"),
    @NamedQuery(name = "PatchPanel.findOnPlanByNameIC",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :plan "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "PatchPanel.findOnBayline",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :bayline"),
    @NamedQuery(name = "PatchPanel.findOnBaylineByNameIC",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :bayline "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "PatchPanel.findOnRack",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :rack"),
    @NamedQuery(name = "PatchPanel.findOnRackByNameIC",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :rack "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "PatchPanel.findOnFrame",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :frame"),
    @NamedQuery(name = "PatchPanel.findOnFrameByNameIC",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p "
                    + "WHERE p.container = :frame "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'"),
    @NamedQuery(name = "PatchPanel.findNestedInPlan",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan)"),
    @NamedQuery(name = "PatchPanel.findNestedInPlanByNameIC",
            query = "SELECT DISTINCT o FROM PatchPanel o JOIN o.containers p1 "
                    + "JOIN p1.container c1 JOIN c1.containers p2 LEFT JOIN p2.container c2 "
                    + "LEFT JOIN c2.containers p3 LEFT JOIN p3.container c3 "
                    + "LEFT JOIN c3.containers p4 LEFT JOIN p4.container c4 "
                    + "LEFT JOIN c4.containers p5 WHERE (p2.container = :plan "
                    + "OR p3.container = :plan OR p4.container = :plan "
                    + "OR p5.container = :plan) "
                    + "AND lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public class PatchPanel extends JunctionArray implements DetachedPatchPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Gives the patch panel its model and automatic name.
     */
    public PatchPanel with(PatchPanelModel model, String name) {
        setModel(model);
        setAutoDisplayName(name);
        return this;
    }

    /**
     * Copies the state a user may change from a detached copy of this patch panel: names and status.
     */
    public PatchPanel with(DetachedPatchPanel patchPanel) {
        // Only the shared equipment state is copied; the model is not changed.
        copyEquipmentState(patchPanel);
        return this;
    }

    @Override
    public String getLibraryReferenceType() {
        return "patch_panel";
    }

    /**
     * The connectors on the given face by row and column of their junction, counted from the
     * model's first row and column (library panels count from 1); null where the connector is
     * mated, the junction is out of service, or there is no such connector. The array is numRows
     * by numColumns of the model; empty without a junction array model.
     */
    public JunctionConnector[][] getAvailableConnectorArray(Face face) {
        JunctionArrayModel model = getModel();
        // getModel casts the inherited model to JunctionArrayModel. A null model gives a 0 by 0
        // array instead of failing.
        if (model == null) {
            return new JunctionConnector[0][0];
        }
        JunctionConnector[][] available = new JunctionConnector[model.getNumRows()][model.getNumColumns()];
        // Both start at MAX_VALUE so the first junction sets them. With no junctions they stay
        // there, the second loop does not run, and the result is an all-null grid of the model's
        // size.
        int row0 = Integer.MAX_VALUE, col0 = Integer.MAX_VALUE;
        for (Junction junction : model.getJunctions()) {
            row0 = Math.min(row0, junction.getRow());
            col0 = Math.min(col0, junction.getColumn());
        }
        for (Junction junction : model.getJunctions()) {
            // For example, a model with rows 1 to 4 gives row0 = 1, so a junction in row 3 goes to
            // index 2. Offsets outside numRows by numColumns are skipped instead of overflowing
            // the array.
            int row = junction.getRow() - row0;
            int col = junction.getColumn() - col0;
            if (row < 0 || row >= model.getNumRows() || col < 0 || col >= model.getNumColumns()
                    || isJunctionOutOfService(junction)) {
                continue;
            }
            for (JunctionConnector connector : junction.getJunctionConnectors()) {
                // A connector counts as free only when getMatingOnConnector returns null for it.
                if (connector.getFace() == face && getMatingOnConnector(connector) == null) {
                    available[row][col] = connector;
                    // The first free connector on the face fills the cell, so each junction
                    // supplies at most one connector.
                    break;
                }
            }
        }
        return available;
    }
}
