/*
 * Carries a stack's raw dimensions, subtypes and hints and turns them into a StackSpecDto.
 * getCookedDto reads the shared fields through RawSpecDto's getters. It joins the subtypes into
 * one string with RawSpecUtil.getTypeString and passes the dimensions and hints straight through.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.PortDto;
import com.dalvevan.api.vfd.dto.library.SlotDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;
import com.dalvevan.api.vfd.dto.library.StackSpecDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A raw library spec of a stack: size, subtypes and spec hints.
 */
public class RawStackSpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    /**
     * Order matters because getTypeString joins the entries in list order, skipping null and empty
     * ones: ["Rack", "", "Open"] becomes "Rack/Open", and a null list becomes "".
     */
    private List<String> types;
    /**
     * Passed to StackSpecDto as this same map reference; this class makes no copy before handing
     * it over.
     */
    private Map<String, String> specHints;

    public RawStackSpecDto() {
    }

    public RawStackSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double height, double width, double depth, List<String> types,
            Map<String, String> specHints) {
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        // Height, width and depth are stored as given; nothing here checks them for zero or
        // negative values.
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.types = types;
        this.specHints = specHints;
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

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public Map<String, String> getSpecHints() {
        return specHints;
    }

    public void setSpecHints(Map<String, String> specHints) {
        this.specHints = specHints;
    }

    @Override
    public SpecDto getCookedDto() {
        // Only height, width and depth come from this spec. The three zeros after them, the empty
        // slot and port lists, false and 0.0 are fixed values. Every stack cooked here therefore
        // has no slots or ports, and RawSpecUtil.cookSlots and cookPorts are not called.
        return new StackSpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                height, width, depth, 0.0, 0.0, 0.0,
                new ArrayList<SlotDto>(), new ArrayList<PortDto>(), false, 0.0,
                specHints);
    }
}
