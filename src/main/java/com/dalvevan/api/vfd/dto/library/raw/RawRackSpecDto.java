/*
 * Holds a rack spec as read from the library and cooks it into a RackSpecDto. RawSpecDto carries
 * the shared identity fields. This class adds size, weight, the count of mount positions, their
 * spacing, the offset of the first position, the counting direction and subtypes. getCookedDto
 * copies the numeric and boolean values unchanged and joins the subtypes into a single string
 * through RawSpecUtil.getTypeString. No position layout is computed here.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.RackSpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.List;

/**
 * A raw library spec of a rack: size, weight, mount positions with their spacing and first
 * displacement, counting direction and subtypes.
 */
public class RawRackSpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    /**
     * Forwarded as an int with no range check, so 0 or a negative count passes through to the
     * cooked DTO.
     */
    private int mountPositions;
    private double spacing;
    /**
     * Passed through unchanged alongside spacing. This class does no position arithmetic with the
     * two values.
     */
    private double firstDisplacement;
    /**
     * Counting direction handed to the cooked DTO as is.
     */
    private boolean measureUpwards;
    private List<String> types;

    /**
     * All fields start null, 0 or false until the setters run.
     */
    public RawRackSpecDto() {
    }

    public RawRackSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double height, double width, double depth, double weight, int mountPositions,
            double spacing, double firstDisplacement, boolean measureUpwards, List<String> types) {
        // Identity fields go to RawSpecDto in the declared parameter order.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.mountPositions = mountPositions;
        this.spacing = spacing;
        this.firstDisplacement = firstDisplacement;
        this.measureUpwards = measureUpwards;
        // Stored by reference and may be null, since no default list is substituted here.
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

    public int getMountPositions() {
        return mountPositions;
    }

    public void setMountPositions(int mountPositions) {
        this.mountPositions = mountPositions;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    public double getFirstDisplacement() {
        return firstDisplacement;
    }

    public void setFirstDisplacement(double firstDisplacement) {
        this.firstDisplacement = firstDisplacement;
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
     * Builds a new RackSpecDto from the state at call time. height, width, depth, weight, spacing
     * and firstDisplacement are all doubles, so their order here must match RackSpecDto's
     * constructor exactly, because a swap would still compile.
     */
    @Override
    public SpecDto getCookedDto() {
        return new RackSpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                height, width, depth, weight, mountPositions, spacing, firstDisplacement, measureUpwards);
    }
}
