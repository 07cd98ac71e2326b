/*
 * Describes a cable type in the library as a set of values passed to a single constructor: common
 * spec data goes to SpecDto and the rest is held here. The connector assignments link each
 * connector to an index on the cable, and the fiber fields are kept alongside the two fiber flags.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;

/**
 * A library spec of a cable: diameter, density, connectors, and for fiber cables the mode,
 * classification and quality standard, plus the strand count (bundle) or dB loss and length
 * (patch).
 */
public class CableSpecDto extends SpecDto {

    private static final long serialVersionUID = 1L;

    private double diameter;
    private double density;
    private List<CableConnectorAsgDto> cableConnectorAsgDtos;
    private boolean fiberBundle;
    private boolean fiberPatch;
    private String fiberMode;
    private String fiberClassification;
    private String fiberQualityStandard;
    private int numberOfFiberStrands;
    private double dbLoss;
    private double length;

    public CableSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double diameter, double density,
            List<CableConnectorAsgDto> cableConnectorAsgDtos, boolean fiberBundle, boolean fiberPatch,
            String fiberMode, String fiberClassification, String fiberQualityStandard,
            int numberOfFiberStrands, double dbLoss, double length) {
        // Only the eleven common spec arguments go up to SpecDto; everything after type belongs to
        // the cable.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.diameter = diameter;
        this.density = density;
        // The list is kept by reference, not copied, so assignments that point back at this spec
        // can be added to it after construction, and later changes by the caller show through the
        // getter.
        this.cableConnectorAsgDtos = cableConnectorAsgDtos;
        // The bundle and patch flags are stored independently; the constructor accepts any
        // combination, including both false.
        this.fiberBundle = fiberBundle;
        this.fiberPatch = fiberPatch;
        this.fiberMode = fiberMode;
        this.fiberClassification = fiberClassification;
        this.fiberQualityStandard = fiberQualityStandard;
        this.numberOfFiberStrands = numberOfFiberStrands;
        this.dbLoss = dbLoss;
        this.length = length;
    }

    public double getDiameter() {
        return diameter;
    }

    public double getDensity() {
        return density;
    }

    public List<CableConnectorAsgDto> getCableConnectorAsgDtos() {
        return cableConnectorAsgDtos;
    }

    public boolean isFiberBundle() {
        return fiberBundle;
    }

    public boolean isFiberPatch() {
        return fiberPatch;
    }

    public String getFiberMode() {
        return fiberMode;
    }

    public String getFiberClassification() {
        return fiberClassification;
    }

    public String getFiberQualityStandard() {
        return fiberQualityStandard;
    }

    public int getNumberOfFiberStrands() {
        return numberOfFiberStrands;
    }

    public double getDbLoss() {
        return dbLoss;
    }

    public double getLength() {
        return length;
    }
}
