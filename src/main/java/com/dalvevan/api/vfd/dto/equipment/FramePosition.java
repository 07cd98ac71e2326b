package com.dalvevan.api.vfd.dto.equipment;

import java.io.Serializable;

/**
 * A mount position in a frame: the column (from 0) and the position within that column (from 0,
 * a mount position index or a frame unit count).
 */
public class FramePosition implements Serializable {

    private static final long serialVersionUID = 1L;

    private int column;
    private int columnPosition;

    public FramePosition(int column, int columnPosition) {
        this.column = column;
        this.columnPosition = columnPosition;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getColumnPosition() {
        return columnPosition;
    }

    public void setColumnPosition(int columnPosition) {
        this.columnPosition = columnPosition;
    }

    @Override
    public String toString() {
        return "FramePosition[" + column + "," + columnPosition + "]";
    }
}
