/*
 * Holds a horizontal raceway spec once built. The constructor passes the shared identity values to
 * SpecDto and keeps the cross section, inner radius and weight capacity, and the getters return
 * them unchanged without checks.
 */
package com.dalvevan.api.vfd.dto.library;

/**
 * A library spec of a (horizontal) raceway: cross section, inner bend radius and weight capacity.
 */
public class RacewaySpecDto extends SpecDto {

    private static final long serialVersionUID = 1L;

    private double width;
    private double depth;
    /**
     * Stored as given; nothing here relates it to width or depth.
     */
    private double innerRadius;
    private double weightCapacity;

    public RacewaySpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double width, double depth, double innerRadius, double weightCapacity) {
        // These arguments go in SpecDto's parameter order, ten Strings plus the published flag.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.width = width;
        this.depth = depth;
        this.innerRadius = innerRadius;
        this.weightCapacity = weightCapacity;
    }

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }

    public double getInnerRadius() {
        return innerRadius;
    }

    public double getWeightCapacity() {
        return weightCapacity;
    }
}
