/*
 * Holds a raceway spec as read from the library and cooks it into a RacewaySpecDto. RawSpecDto
 * supplies the shared identity fields. This class adds width, depth, inner radius, weight capacity
 * and a subtypes list. getCookedDto copies the four numbers unchanged and joins the subtypes into
 * one string with RawSpecUtil.getTypeString.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.RacewaySpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.List;

/**
 * A raw library spec of a raceway: cross section, inner bend radius, weight capacity and
 * subtypes.
 */
public class RawRacewaySpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double width;
    private double depth;
    private double innerRadius;
    private double weightCapacity;
    /**
     * Stored as given by the constructor and setter, so it can be null. It is handed straight to
     * getTypeString when cooking.
     */
    private List<String> types;

    /**
     * Fields keep Java defaults until setters fill them.
     */
    public RawRacewaySpecDto() {
    }

    public RawRacewaySpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double width, double depth, double innerRadius, double weightCapacity,
            List<String> types) {
        // Shared identity fields go to RawSpecDto in parameter order.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.width = width;
        this.depth = depth;
        this.innerRadius = innerRadius;
        this.weightCapacity = weightCapacity;
        this.types = types;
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

    public double getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(double innerRadius) {
        this.innerRadius = innerRadius;
    }

    public double getWeightCapacity() {
        return weightCapacity;
    }

    public void setWeightCapacity(double weightCapacity) {
        this.weightCapacity = weightCapacity;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    /**
     * Makes a new RacewaySpecDto on each call from the current values. Width, depth, innerRadius
     * and weightCapacity are all doubles passed in that fixed order, so reordering them would
     * compile yet swap meanings.
     */
    @Override
    public SpecDto getCookedDto() {
        return new RacewaySpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                width, depth, innerRadius, weightCapacity);
    }
}
