package com.dalvevan.api.vfd.dto.library;

import java.io.Serializable;

/**
 * One junction of a junction array spec at its row and column, with its label and its front and
 * back connectors.
 */
public class JunctionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private int row;
    private int col;
    private String label;
    private JunctionConnectorDto frontConnector;
    private JunctionConnectorDto backConnector;

    public JunctionDto(int row, int col, String label, JunctionConnectorDto frontConnector,
            JunctionConnectorDto backConnector) {
        this.row = row;
        this.col = col;
        this.label = label;
        this.frontConnector = frontConnector;
        this.backConnector = backConnector;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public String getLabel() {
        return label;
    }

    public JunctionConnectorDto getFrontConnector() {
        return frontConnector;
    }

    public JunctionConnectorDto getBackConnector() {
        return backConnector;
    }
}
