/*
 * Holds a chassis spec as it is read from the library and cooks it into a ChassisSpecDto. The ten
 * shared identity fields sit in RawSpecDto. This class adds physical values, subtypes, slot and
 * port runs, the stack reference and name, and spec hints. getCookedDto reads the current fields,
 * joins subtypes into one string, cooks slots and ports through RawSpecUtil, and fixes the optical
 * flag from the subtypes at that moment. Unlike the card spec, the hint map and stack fields
 * travel into the cooked DTO.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.ChassisSpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A raw library spec of a chassis: size, weight, heat and power, subtypes, slots and ports, the
 * stack type it may join and spec hints; dB loss applies to an optical chassis.
 */
public class RawChassisSpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    private double heatLoad;
    private double powerConsumption;
    private List<String> types;
    private List<RawSlotDto> rawSlots;
    private List<RawPortDto> rawPorts;
    private String stackLibraryRef;
    private String stackName;
    private Map<String, String> specHints;
    /**
     * Starts at 0.0 because no constructor sets it. Only setDbLoss gives it a value, and cooking
     * passes it as stored.
     */
    private double dbLoss;

    /**
     * Every field keeps its Java default (null, 0 or false) until a setter runs.
     */
    public RawChassisSpecDto() {
    }

    public RawChassisSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double height, double width, double depth, double weight, double heatLoad,
            double powerConsumption, List<String> types, List<RawSlotDto> rawSlots, List<RawPortDto> rawPorts,
            String stackLibraryRef, String stackName, Map<String, String> specHints) {
        // The first ten arguments go to RawSpecDto in parameter order, so a changed order there
        // must be matched here.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.heatLoad = heatLoad;
        this.powerConsumption = powerConsumption;
        // setTypes does not apply this default, so types may still become null after construction.
        this.types = types == null ? new ArrayList<String>() : types; // a new spec has no subtypes yet
        // Collections are assigned, not copied, so this object shares them with whoever passed
        // them in.
        this.rawSlots = rawSlots;
        this.rawPorts = rawPorts;
        // Stack reference and name are stored as given, null included, and are forwarded unchanged
        // when cooking.
        this.stackLibraryRef = stackLibraryRef;
        this.stackName = stackName;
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

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeatLoad() {
        return heatLoad;
    }

    public void setHeatLoad(double heatLoad) {
        this.heatLoad = heatLoad;
    }

    public double getPowerConsumption() {
        return powerConsumption;
    }

    public void setPowerConsumption(double powerConsumption) {
        this.powerConsumption = powerConsumption;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<RawSlotDto> getRawSlots() {
        return rawSlots;
    }

    public void setRawSlots(List<RawSlotDto> rawSlots) {
        this.rawSlots = rawSlots;
    }

    public List<RawPortDto> getRawPorts() {
        return rawPorts;
    }

    public void setRawPorts(List<RawPortDto> rawPorts) {
        this.rawPorts = rawPorts;
    }

    public String getStackLibraryRef() {
        return stackLibraryRef;
    }

    public void setStackLibraryRef(String stackLibraryRef) {
        this.stackLibraryRef = stackLibraryRef;
    }

    public String getStackName() {
        return stackName;
    }

    public void setStackName(String stackName) {
        this.stackName = stackName;
    }

    public Map<String, String> getSpecHints() {
        return specHints;
    }

    public void setSpecHints(Map<String, String> specHints) {
        this.specHints = specHints;
    }

    public double getDbLoss() {
        return dbLoss;
    }

    public void setDbLoss(double dbLoss) {
        this.dbLoss = dbLoss;
    }

    /**
     * Creates a new ChassisSpecDto per call from the current state. It passes specHints by
     * reference, so the cooked DTO and this object may share one map.
     */
    @Override
    public SpecDto getCookedDto() {
        return new ChassisSpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                height, width, depth, weight, heatLoad, powerConsumption,
                RawSpecUtil.cookSlots(rawSlots), RawSpecUtil.cookPorts(rawPorts), isOptical(), dbLoss,
                stackLibraryRef, stackName, specHints);
    }

    /**
     * The device is optical when one of its subtypes names it so (for example "Optical").
     */
    public boolean isOptical() {
        // Evaluated from the current types at each call, so getCookedDto and this method agree
        // only while the list is unchanged between them.
        return RawSpecUtil.hasSubtype(types, "optical");
    }
}
