/*
 * Describes one rectangular block of junctions inside a raw junction array spec, with its start
 * position, repeat counts, labels and the connector for each side. It is Serializable and orders
 * blocks by start row, then start column. The owning spec converts a list of these through
 * RawSpecUtil.cookJunctions.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.JunctionConnectorDto;

import java.io.Serializable;
import java.util.List;

/**
 * A block of junctions in a raw junction array spec: rowRepeat rows by colRepeat columns starting
 * at row and col, with one label per junction (row by row), and the front and back connector each
 * of them gets. Ordered by row, then column.
 */
public class RawJunctionDto implements Serializable, Comparable<RawJunctionDto> {

    /**
     * Fixed serialization id, so streams written before a compatible field change still read back.
     */
    private static final long serialVersionUID = 1L;

    private int rowRepeat;
    private int colRepeat;
    private List<String> labels;
    private int row;
    private int col;
    private JunctionConnectorDto frontConnector;
    private JunctionConnectorDto backConnector;

    public RawJunctionDto() {
    }

    /**
     * Stores every argument as given. The labels list and both connector objects are shared with
     * the caller, not copied.
     */
    public RawJunctionDto(int rowRepeat, int colRepeat, List<String> labels, int row, int col,
            JunctionConnectorDto frontConnector, JunctionConnectorDto backConnector) {
        this.rowRepeat = rowRepeat;
        this.colRepeat = colRepeat;
        this.labels = labels;
        this.row = row;
        this.col = col;
        this.frontConnector = frontConnector;
        this.backConnector = backConnector;
    }

    public int getRowRepeat() {
        return rowRepeat;
    }

    public void setRowRepeat(int rowRepeat) {
        this.rowRepeat = rowRepeat;
    }

    public int getColRepeat() {
        return colRepeat;
    }

    public void setColRepeat(int colRepeat) {
        this.colRepeat = colRepeat;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getCol() {
        return col;
    }

    public void setCol(int col) {
        this.col = col;
    }

    public JunctionConnectorDto getFrontConnector() {
        return frontConnector;
    }

    public void setFrontConnector(JunctionConnectorDto frontConnector) {
        this.frontConnector = frontConnector;
    }

    public JunctionConnectorDto getBackConnector() {
        return backConnector;
    }

    public void setBackConnector(JunctionConnectorDto backConnector) {
        this.backConnector = backConnector;
    }

    /**
     * Orders by row first and uses col only to break ties. For example, a block at row 1, col 5
     * sorts before one at row 2, col 0 because the rows differ. Two blocks at the same row and col
     * compare as 0 even when their repeats, labels or connectors differ. Integer.compare keeps the
     * sign right even for far-apart values, where subtraction could overflow.
     */
    @Override
    public int compareTo(RawJunctionDto other) {
        int c = Integer.compare(row, other.row);
        if (c != 0) {
            return c;
        }
        return Integer.compare(col, other.col);
    }
}
