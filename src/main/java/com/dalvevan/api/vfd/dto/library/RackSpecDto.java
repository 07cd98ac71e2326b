/*
 * Holds a rack spec once built. The constructor passes the shared identity values to SpecDto and
 * keeps the rack's size, weight, position count, spacing, first displacement and direction flag.
 * The getters return them unchanged, and no position is computed from them here.
 */
package com.dalvevan.api.vfd.dto.library;

/**
 * A library spec of a rack: size, weight, mount positions with their spacing and first
 * displacement, and the counting direction.
 */
public class RackSpecDto extends SpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    /**
     * This is a single count for the whole rack, unlike FrameSpecDto, which stores a per-column
     * count.
     */
    private int mountPositions;
    private double spacing;
    /**
     * Stored as given, beside spacing; this class does not combine them into position offsets.
     */
    private double firstDisplacement;
    /**
     * The name here is measureUpwards with getter isMeasureUpwards, while FrameSpecDto uses
     * measuredUpward, so searches across both must use both names.
     */
    private boolean measureUpwards;

    public RackSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            int mountPositions, double spacing, double firstDisplacement, boolean measureUpwards) {
        // These arguments go in SpecDto's parameter order, where String arguments can swap without
        // a compile error.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.mountPositions = mountPositions;
        this.spacing = spacing;
        this.firstDisplacement = firstDisplacement;
        this.measureUpwards = measureUpwards;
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

    public int getMountPositions() {
        return mountPositions;
    }

    public double getSpacing() {
        return spacing;
    }

    public double getFirstDisplacement() {
        return firstDisplacement;
    }

    public boolean isMeasureUpwards() {
        return measureUpwards;
    }
}
