package com.dalvevan.api.vfd.dto.library;

import java.io.Serializable;

/**
 * A published or draft library specification, ready to build a model from: its identity, vendor
 * and type (the subtypes joined by "/"). Subclasses add the data of each kind of equipment.
 */
public abstract class SpecDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String specName;
    private String description;
    private String summary;
    private String libraryReference;
    private String version;
    private String partNumber;
    private String contractId;
    private String materialId;
    private boolean published;
    private String vendor;
    private String type;

    public SpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type) {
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
        this.type = type;
    }

    public String getSpecName() {
        return specName;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getLibraryReference() {
        return libraryReference;
    }

    public String getVersion() {
        return version;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getContractId() {
        return contractId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public boolean isPublished() {
        return published;
    }

    public String getVendor() {
        return vendor;
    }

    public String getType() {
        return type;
    }

    /**
     * The version as a number; a version that is not a whole number counts as 0.
     */
    public int getVersionAsInteger() {
        try {
            return Integer.parseInt(version.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
