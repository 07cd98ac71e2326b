/*
 * Keeps the fields every raw library spec shares, and leaves the per-equipment data and its
 * expansion to subclasses. A subclass passes the shared values up through the ten-argument
 * constructor and keeps its own fields. It then implements getCookedDto by reading the shared
 * values back through these getters, as RawStackSpecDto and RawVerticalRacewaySpecDto do. The
 * original reference and version are outside both constructors, so only their setters fill them.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.io.Serializable;

/**
 * A library specification as stored and edited: identity, vendor, publication state and, for a
 * draft made from a published spec, the original's reference and version. Subclasses hold the raw
 * data of each kind of equipment, with repeated slots, ports and junctions not yet expanded;
 * getCookedDto expands them into a SpecDto.
 */
public abstract class RawSpecDto implements Serializable {

    /**
     * Fixed explicitly so the serialized form does not depend on a version number computed from
     * the class layout; each subclass here fixes its own as well.
     */
    private static final long serialVersionUID = 1L;

    private String specName;
    private String description;
    private String summary;
    private String libraryReference;
    private String version;
    private String partNumber;
    private String contractId;
    private String materialId;
    /**
     * Primitive, so the no-argument constructor leaves it false rather than null.
     */
    private boolean published;
    private String vendor;
    /**
     * Set only through setOriginalLibraryReference; a spec built by either constructor keeps it
     * null until that setter is called.
     */
    private String originalLibraryReference;
    /**
     * Pairs with originalLibraryReference and, like it, stays null until its own setter runs.
     */
    private String originalVersion;

    /**
     * Leaves every string null and published false; the fields are then filled one by one through
     * the setters.
     */
    public RawSpecDto() {
    }

    /**
     * Stores the ten shared values as given, without checks, so a null passed here reaches the
     * cooked DTO through the getters; the two original fields stay null.
     */
    public RawSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor) {
        this.specName = specName;
        this.description = description;
        this.summary = summary;
        this.libraryReference = libraryReference;
        this.version = version;
        this.partNumber = partNumber;
        this.contractId = contractId;
        this.materialId = materialId;
        this.published = published;
        this.vendor = vendor;
    }

    public String getSpecName() {
        return specName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLibraryReference() {
        return libraryReference;
    }

    public void setLibraryReference(String libraryReference) {
        this.libraryReference = libraryReference;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getContractId() {
        return contractId;
    }

    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getOriginalLibraryReference() {
        return originalLibraryReference;
    }

    public void setOriginalLibraryReference(String originalLibraryReference) {
        this.originalLibraryReference = originalLibraryReference;
    }

    public String getOriginalVersion() {
        return originalVersion;
    }

    public void setOriginalVersion(String originalVersion) {
        this.originalVersion = originalVersion;
    }

    /**
     * Builds the spec DTO that models are made from, with repeats expanded.
     */
    public abstract SpecDto getCookedDto();
}
