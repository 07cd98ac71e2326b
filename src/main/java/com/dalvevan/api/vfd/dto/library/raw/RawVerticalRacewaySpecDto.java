/*
 * Carries a vertical raceway's raw cross section and subtypes and turns them into a
 * VerticalRacewaySpecDto through getCookedDto. It reuses RawSpecDto's shared fields and
 * RawSpecUtil.getTypeString for the subtypes.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.VerticalRacewaySpecDto;

import java.util.List;

/**
 * A raw library spec of a vertical raceway: cross section and subtypes.
 */
public class RawVerticalRacewaySpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double width;
    private double depth;
    /**
     * Joined in list order by getTypeString, with null and empty entries dropped, so a null list
     * cooks to an empty type string.
     */
    private List<String> types;

    public RawVerticalRacewaySpecDto() {
    }

    public RawVerticalRacewaySpecDto(String specName, String description, String summary,
            String libraryReference, String version, String partNumber, String contractId, String materialId,
            boolean published, String vendor, double width, double depth, List<String> types) {
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        // Width and depth are stored as given, with no range checks.
        this.width = width;
        this.depth = depth;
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

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    @Override
    public SpecDto getCookedDto() {
        // No height is kept or passed: the cooked DTO gets only width and depth as dimensions, in
        // that order after the type string.
        return new VerticalRacewaySpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                width, depth);
    }
}
