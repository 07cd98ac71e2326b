/*
 * Holds a cable spec in editable form. The full constructor sets the shared and basic cable
 * values, while the fiber values are set only through their setters. getCookedDto builds a new
 * CableSpecDto from the current state. It copies the connector assignments through RawSpecUtil and
 * passes the bundle and patch flags, which are worked out from the subtypes on each call, along
 * with every fiber value.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.CableConnectorAsgDto;
import com.dalvevan.api.vfd.dto.library.CableSpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A raw library spec of a cable: diameter, density, subtypes and connectors; fiber cables add
 * mode, classification and quality standard, plus the strand count (bundle) or dB loss and length
 * (patch).
 */
public class RawCableSpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double diameter;
    private double density;
    private List<String> types;
    /**
     * The constructor keeps this reference, but getCookedDto passes the cooked spec what
     * RawSpecUtil.copyCableConnectors returns, not this list itself.
     */
    private List<CableConnectorAsgDto> cableConnectorAsgDtos;
    private String fiberMode;
    private String fiberClassification;
    private String fiberQualityStandard;
    /**
     * The strand count, dbLoss and length have no constructor parameter, so they stay 0 unless
     * set. They are cooked the same way whatever the subtypes say, so a cable that is not fiber
     * carries 0 and null in the fiber places.
     */
    private int numberOfFiberStrands;
    private double dbLoss;
    private double length;

    /**
     * This leaves the numbers at 0, the fiber strings null and types and the connector list null.
     */
    public RawCableSpecDto() {
    }

    public RawCableSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double diameter, double density, List<String> types,
            List<CableConnectorAsgDto> cableConnectorAsgDtos) {
        // RawSpecDto takes ten arguments and no type; the type string comes from types when
        // cooked.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.diameter = diameter;
        this.density = density;
        this.types = types == null ? new ArrayList<String>() : types; // a new spec has no subtypes yet
        this.cableConnectorAsgDtos = cableConnectorAsgDtos;
    }

    public double getDiameter() {
        return diameter;
    }

    public void setDiameter(double diameter) {
        this.diameter = diameter;
    }

    public double getDensity() {
        return density;
    }

    public void setDensity(double density) {
        this.density = density;
    }

    public List<String> getTypes() {
        return types;
    }

    /**
     * This keeps the given list, null included, so later flag checks and cooking see exactly that
     * value.
     */
    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<CableConnectorAsgDto> getCableConnectorAsgDtos() {
        return cableConnectorAsgDtos;
    }

    public void setCableConnectorAsgDtos(List<CableConnectorAsgDto> cableConnectorAsgDtos) {
        this.cableConnectorAsgDtos = cableConnectorAsgDtos;
    }

    public String getFiberMode() {
        return fiberMode;
    }

    public void setFiberMode(String fiberMode) {
        this.fiberMode = fiberMode;
    }

    public String getFiberClassification() {
        return fiberClassification;
    }

    public void setFiberClassification(String fiberClassification) {
        this.fiberClassification = fiberClassification;
    }

    public String getFiberQualityStandard() {
        return fiberQualityStandard;
    }

    public void setFiberQualityStandard(String fiberQualityStandard) {
        this.fiberQualityStandard = fiberQualityStandard;
    }

    public int getNumberOfFiberStrands() {
        return numberOfFiberStrands;
    }

    public void setNumberOfFiberStrands(int numberOfFiberStrands) {
        this.numberOfFiberStrands = numberOfFiberStrands;
    }

    public double getDbLoss() {
        return dbLoss;
    }

    public void setDbLoss(double dbLoss) {
        this.dbLoss = dbLoss;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    @Override
    public SpecDto getCookedDto() {
        // isFiberBundle comes before isFiberPatch, matching CableSpecDto's parameter order. Both
        // are worked out now from types, so changing the subtypes changes these flags in the next
        // cooked spec.
        return new CableSpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                diameter, density, RawSpecUtil.copyCableConnectors(cableConnectorAsgDtos),
                isFiberBundle(), isFiberPatch(),
                fiberMode, fiberClassification, fiberQualityStandard, numberOfFiberStrands, dbLoss, length);
    }

    /**
     * A fiber bundle cable has subtypes naming both fiber and bundle (for example "Fiber", "Bundle").
     */
    public boolean isFiberBundle() {
        // The && skips the bundle search when no fiber subtype is found, and a type list of only
        // "Fiber" fails the second check and gives false.
        return RawSpecUtil.hasSubtype(types, "fiber") && RawSpecUtil.hasSubtype(types, "bundle");
    }

    /**
     * A fiber patch cable has subtypes naming both fiber and patch (for example "Fiber", "Patch").
     */
    public boolean isFiberPatch() {
        // This check is independent of isFiberBundle, so subtypes "Fiber", "Bundle" and "Patch"
        // together make both flags true.
        return RawSpecUtil.hasSubtype(types, "fiber") && RawSpecUtil.hasSubtype(types, "patch");
    }
}
