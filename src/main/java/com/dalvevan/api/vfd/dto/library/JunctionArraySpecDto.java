/*
 * Holds a junction array spec once built. The constructor hands the shared identity values to
 * SpecDto and keeps the array's kind, size, grid and junction list. The getters return those
 * values unchanged, and no value is checked or derived here.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;

/**
 * A library spec of a junction array (patch panel, adapter or wallplate, named by the library
 * reference type): size, weight, rows and columns, and its junctions.
 */
public class JunctionArraySpecDto extends SpecDto {

    private static final long serialVersionUID = 1L;

    /**
     * This string is separate from the inherited type passed to SpecDto, and the class never
     * compares the two.
     */
    private String libraryReferenceType;
    private double height;
    private double width;
    private double depth;
    private double weight;
    /**
     * The rows and cols values are stored apart from the junctions; nothing here checks that each
     * junction's row and col fall inside them or that the grid is full.
     */
    private int rows;
    private int cols;
    /**
     * The constructor keeps the caller's list reference without copying it, so later changes to
     * that list show through getJunctions, and a null list stays null.
     */
    private List<JunctionDto> junctions;

    public JunctionArraySpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, String libraryReferenceType, double height, double width,
            double depth, double weight, int rows, int cols, List<JunctionDto> junctions) {
        // The order must match SpecDto's constructor, where a swap between two String arguments
        // compiles unnoticed.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.libraryReferenceType = libraryReferenceType;
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.rows = rows;
        this.cols = cols;
        this.junctions = junctions;
    }

    public String getLibraryReferenceType() {
        return libraryReferenceType;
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

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public List<JunctionDto> getJunctions() {
        return junctions;
    }
}
