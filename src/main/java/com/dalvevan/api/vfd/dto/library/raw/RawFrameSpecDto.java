/*
 * Holds a frame spec as read from the library and converts it into a FrameSpecDto through
 * getCookedDto. The ten shared identity fields live in RawSpecDto. This class adds size, weight
 * and the mounting grid: positions per column, column count, mount width, vertical spacing,
 * vertical displacement and counting direction. Cooking passes every number through unchanged and
 * turns the subtypes list into one string with RawSpecUtil.getTypeString.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.FrameSpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.List;

/**
 * A raw library spec of a frame: size, weight, mount positions per column, columns, mount width,
 * vertical spacing and displacement, counting direction and subtypes.
 */
public class RawFrameSpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    /**
     * An int kept per column, forwarded to the cooked DTO as is, with no range check here.
     */
    private int mountPositionsPerColumn;
    /**
     * Forwarded to the cooked DTO alongside mountPositionsPerColumn with no check on its value.
     */
    private int column;
    private double mountWidth;
    private double verticalSpacing;
    private double verticalDisplacement;
    /**
     * Passed through as the cooked spec's counting direction. This class does not apply it to any
     * position itself.
     */
    private boolean measureUpwards;
    private List<String> types;

    /**
     * Everything starts null, 0 or false, including types, until the setters fill it.
     */
    public RawFrameSpecDto() {
    }

    public RawFrameSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double height, double width, double depth, double weight,
            int mountPositionsPerColumn, int column, double mountWidth, double verticalSpacing,
            double verticalDisplacement, boolean measureUpwards, List<String> types) {
        // Shared identity fields go to RawSpecDto in declared order.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.mountPositionsPerColumn = mountPositionsPerColumn;
        this.column = column;
        this.mountWidth = mountWidth;
        this.verticalSpacing = verticalSpacing;
        this.verticalDisplacement = verticalDisplacement;
        this.measureUpwards = measureUpwards;
        // Unlike the card and chassis constructors, a null types list is kept as null here, not
        // swapped for an empty list.
        this.types = types;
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

    public int getMountPositionsPerColumn() {
        return mountPositionsPerColumn;
    }

    public void setMountPositionsPerColumn(int mountPositionsPerColumn) {
        this.mountPositionsPerColumn = mountPositionsPerColumn;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public double getMountWidth() {
        return mountWidth;
    }

    public void setMountWidth(double mountWidth) {
        this.mountWidth = mountWidth;
    }

    public double getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(double verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public double getVerticalDisplacement() {
        return verticalDisplacement;
    }

    public void setVerticalDisplacement(double verticalDisplacement) {
        this.verticalDisplacement = verticalDisplacement;
    }

    public boolean isMeasureUpwards() {
        return measureUpwards;
    }

    public void setMeasureUpwards(boolean measureUpwards) {
        this.measureUpwards = measureUpwards;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    /**
     * Builds a new FrameSpecDto on each call. The subtypes are joined by RawSpecUtil.getTypeString
     * from whatever list types holds now, and all numeric and boolean values are copied in
     * constructor order. That order must stay aligned with FrameSpecDto's parameter list, since
     * several adjacent parameters share a type and a swap would not fail to compile.
     */
    @Override
    public SpecDto getCookedDto() {
        return new FrameSpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                height, width, depth, weight, mountPositionsPerColumn, column, mountWidth, verticalSpacing,
                verticalDisplacement, measureUpwards);
    }
}
