package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.facility.Face;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionArrayModel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * The library model of a junction array (adapter, patch panel, wallplate): a grid of rows and
 * columns of junctions, each with a front and a back connector.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "JunctionArrayModel.getAll", query = "SELECT m FROM JunctionArrayModel m"),
    @NamedQuery(name = "JunctionArrayModel.findByName", query = "SELECT m FROM JunctionArrayModel m WHERE m.name = :name"),
    @NamedQuery(name = "JunctionArrayModel.findByNameIgnoreCase",
            query = "SELECT m FROM JunctionArrayModel m WHERE lower(m.name) = lower(:name)")
})
public abstract class JunctionArrayModel extends VfdModel implements DetachedJunctionArrayModel {

    private static final long serialVersionUID = 1L;

    private int numRows;

    private int numColumns;

    @OneToMany(mappedBy = "junctionArrayModel")
    private Set<Junction> junctions = new HashSet<>();

    /**
     * Sets the name, the outer size and the grid; used by the subclasses' initialisers.
     */
    protected void withNameSizeAndGrid(String name, double width, double depth, double height, int numRows,
            int numColumns) {
        withNameAndSize(name, width, depth, height);
        this.numRows = numRows;
        this.numColumns = numColumns;
    }

    /**
     * Copies the name, the outer size and the grid from a detached copy of a junction array model.
     */
    protected void copyNameSizeAndGrid(DetachedJunctionArrayModel model) {
        withNameSizeAndGrid(model.getName(), model.getWidth(), model.getDepth(), model.getHeight(),
                model.getNumRows(), model.getNumColumns());
    }

    @Override
    public int getNumRows() {
        return numRows;
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }

    @Override
    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public Set<Junction> getJunctions() {
        return junctions;
    }

    public void addToJunctions(Junction junction) {
        junctions.add(junction);
    }

    /**
     * The junction at a row and column (both counted from 0), or null when there is none.
     */
    public Junction getJunction(int row, int column) {
        for (Junction junction : junctions) {
            if (junction.getRow() == row && junction.getColumn() == column) {
                return junction;
            }
        }
        return null;
    }

    /**
     * The connector on a face of the junction at a row and column (both counted from 0), or null
     * when there is none.
     */
    public JunctionConnector getConnector(int row, int column, Face face) {
        Junction junction = getJunction(row, column);
        return junction == null ? null : junction.getConnectorOnFace(face);
    }

    /**
     * The connectors on one face, indexed [row][column] (both counted from 0); a position without
     * a junction or without a connector on that face holds null.
     */
    public JunctionConnector[][] getConnectorArray(Face face) {
        JunctionConnector[][] connectors = new JunctionConnector[numRows][numColumns];
        for (Junction junction : junctions) {
            int row = junction.getRow();
            int column = junction.getColumn();
            if (row >= 0 && row < numRows && column >= 0 && column < numColumns) {
                connectors[row][column] = junction.getConnectorOnFace(face);
            }
        }
        return connectors;
    }
}
