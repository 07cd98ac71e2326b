/*
 * Holds a vertical raceway spec: the shared identity values go to SpecDto, and the width and depth
 * are kept and returned unchanged.
 */
package com.dalvevan.api.vfd.dto.library;

/**
 * A library spec of a vertical raceway: its cross section.
 */
public class VerticalRacewaySpecDto extends SpecDto {

    private static final long serialVersionUID = 1L;

    private double width;
    private double depth;

    public VerticalRacewaySpecDto(String specName, String description, String summary,
            String libraryReference, String version, String partNumber, String contractId, String materialId,
            boolean published, String vendor, String type, double width, double depth) {
        // These arguments must keep SpecDto's parameter order.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.width = width;
        this.depth = depth;
    }

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }
}
