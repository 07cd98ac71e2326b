/*
 * Holds a frame spec once built. The constructor passes the eleven shared identity values to
 * SpecDto and keeps the frame's own size, weight and mount layout. The getters return those values
 * unchanged, and this class has no setters, so nothing here changes a value after construction. No
 * value is checked or derived: the column count, per-column positions, spacing, displacement and
 * direction flag are stored side by side and left to the code that reads the spec to combine.
 */
package com.dalvevan.api.vfd.dto.library;

/**
 * A library spec of a frame: size, weight, columns with their mount positions, mount width,
 * vertical spacing and displacement, and the counting direction.
 */
public class FrameSpecDto extends SpecDto {

    /**
     * Java serialization compares this value on deserialization, so changing it makes previously
     * serialized frames fail to load.
     */
    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    /**
     * This is a count for one column, kept apart from columns; the class derives no total and does
     * not check either value against the other.
     */
    private int mountPositionsPerColumn;
    private int columns;
    private double mountWidth;
    private double verticalSpacing;
    /**
     * Stored as given, next to verticalSpacing, with no formula here that turns the two into a
     * position.
     */
    private double verticalDisplacement;
    /**
     * Only the counting direction is recorded here; nothing in this class numbers or orders
     * positions by it.
     */
    private boolean measuredUpward;

    public FrameSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            int mountPositionsPerColumn, int columns, double mountWidth, double verticalSpacing,
            double verticalDisplacement, boolean measuredUpward) {
        // The arguments must follow SpecDto's parameter order. Ten of the eleven are Strings, so
        // swapping two of them still compiles but stores values in the wrong fields.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.mountPositionsPerColumn = mountPositionsPerColumn;
        this.columns = columns;
        this.mountWidth = mountWidth;
        this.verticalSpacing = verticalSpacing;
        this.verticalDisplacement = verticalDisplacement;
        this.measuredUpward = measuredUpward;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }

    public double getWeight() {
        return weight;
    }

    public int getMountPositionsPerColumn() {
        return mountPositionsPerColumn;
    }

    public int getColumns() {
        return columns;
    }

    public double getMountWidth() {
        return mountWidth;
    }

    public double getVerticalSpacing() {
        return verticalSpacing;
    }

    public double getVerticalDisplacement() {
        return verticalDisplacement;
    }

    public boolean isMeasuredUpward() {
        return measuredUpward;
    }
}
