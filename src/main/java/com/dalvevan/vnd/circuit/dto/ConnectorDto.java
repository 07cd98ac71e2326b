/*
 * Serializable junction connector holding a boxed id, an integer grid position, a label and a face
 * string. Values are stored exactly as passed; nothing here converts the face to lower case, so
 * that depends on the caller.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * A junction connector as the circuit UI sees it: id, junction row and column, label and face in
 * lower case.
 */
public class ConnectorDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * Primitive grid coordinates default to 0 with the no-arg constructor; there is no range
     * check, so negative or out-of-array values are kept.
     */
    private int row;
    private int column;
    private String label;
    private String face;

    public ConnectorDto() {
    }

    public ConnectorDto(Long id, int row, int column, String label, String face) {
        this.id = id;
        this.row = row;
        this.column = column;
        this.label = label;
        this.face = face;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    @Override
    public String toString() {
        // No equals override, so telling whether two connector DTOs are the same connector means
        // comparing ids.
        return "ConnectorDto[id=" + id + ", row=" + row + ", column=" + column + ", label=" + label
                + ", face=" + face + "]";
    }
}
