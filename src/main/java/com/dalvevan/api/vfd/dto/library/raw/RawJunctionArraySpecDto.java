/*
 * Holds a junction array spec as read from the library and cooks it into a JunctionArraySpecDto.
 * RawSpecDto keeps the shared identity fields. This class adds the reference type string, size,
 * weight, a rows-by-columns grid, subtypes and a list of junction blocks. getCookedDto joins the
 * subtypes into one string and converts the blocks with RawSpecUtil.cookJunctions. The other
 * values pass through unchanged.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.JunctionArraySpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.List;

/**
 * A raw library spec of a junction array; the library reference type ("patch_panel", "adapter" or
 * "wallplate") says which. Size, weight, rows and columns, subtypes and junction blocks.
 */
public class RawJunctionArraySpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a plain string with no check against any set of values. It is forwarded to the
     * cooked DTO as is.
     */
    private String libraryReferenceType;
    private double height;
    private double width;
    private double depth;
    private double weight;
    /**
     * The grid's row and column counts are not checked against the blocks in rawJunctions anywhere
     * in this class.
     */
    private int rows;
    private int cols;
    private List<String> types;
    private List<RawJunctionDto> rawJunctions;

    /**
     * All fields start at their Java defaults until setters run.
     */
    public RawJunctionArraySpecDto() {
    }

    public RawJunctionArraySpecDto(String specName, String description, String summary,
            String libraryReference, String version, String partNumber, String contractId, String materialId,
            boolean published, String vendor, String libraryReferenceType, double height, double width,
            double depth, double weight, int rows, int cols, List<String> types,
            List<RawJunctionDto> rawJunctions) {
        // Identity fields go to RawSpecDto in parameter order.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.libraryReferenceType = libraryReferenceType;
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.rows = rows;
        this.cols = cols;
        // types and rawJunctions are stored by reference, and null is kept as null.
        this.types = types;
        this.rawJunctions = rawJunctions;
    }

    public String getLibraryReferenceType() {
        return libraryReferenceType;
    }

    public void setLibraryReferenceType(String libraryReferenceType) {
        this.libraryReferenceType = libraryReferenceType;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getDepth() {
        return depth;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getCols() {
        return cols;
    }

    public void setCols(int cols) {
        this.cols = cols;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<RawJunctionDto> getRawJunctions() {
        return rawJunctions;
    }

    public void setRawJunctions(List<RawJunctionDto> rawJunctions) {
        this.rawJunctions = rawJunctions;
    }

    /**
     * Creates a fresh JunctionArraySpecDto on every call. Subtypes are joined and junction blocks
     * cooked from the lists held at that moment, while the reference type, size, weight, rows and
     * cols are copied as they stand.
     */
    @Override
    public SpecDto getCookedDto() {
        return new JunctionArraySpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                libraryReferenceType, height, width, depth, weight, rows, cols,
                RawSpecUtil.cookJunctions(rawJunctions));
    }
}
