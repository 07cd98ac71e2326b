/*
 * Holds an antenna spec in editable form. It can be filled either through the no-argument
 * constructor and the setters or all at once through the full constructor. getCookedDto turns the
 * current fields into a new AntennaSpecDto each time it is called. On the way, RawSpecUtil joins
 * the subtypes into one type string and converts the raw slots and ports, and the optical flag is
 * worked out from the subtypes. Because every field can still change, two calls to getCookedDto
 * with a setter call between them give different cooked specs.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.AntennaSpecDto;
import com.dalvevan.api.vfd.dto.library.SpecDto;

import java.util.ArrayList;
import java.util.List;

/**
 * A raw library spec of an antenna: size, weight, heat and power, beam, frequency range (Hz),
 * electrical downtilt, gain, subtypes, slots and ports.
 */
public class RawAntennaSpecDto extends RawSpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    private double heatLoad;
    private double powerConsumption;
    private double beamWidth;
    private double beamHeight;
    /**
     * The frequencies use long, so values in Hz above Integer.MAX_VALUE (about 2.1 GHz) fit
     * without overflow.
     */
    private long minFrequency;
    /**
     * Nothing here checks that maxFrequency is at least minFrequency.
     */
    private long maxFrequency;
    private double electricalDowntilt;
    private double gain;
    /**
     * Only the full constructor replaces null with an empty list. After the no-argument
     * constructor or setTypes(null), this stays null and is passed to RawSpecUtil as null.
     */
    private List<String> types;
    private List<RawSlotDto> rawSlots;
    private List<RawPortDto> rawPorts;

    /**
     * This leaves every number at 0 and all three lists null until the setters run.
     */
    public RawAntennaSpecDto() {
    }

    public RawAntennaSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, double height, double width, double depth, double weight, double heatLoad,
            double powerConsumption, double beamWidth, double beamHeight, long minFrequency,
            long maxFrequency, double electricalDowntilt, double gain, List<String> types,
            List<RawSlotDto> rawSlots, List<RawPortDto> rawPorts) {
        // RawSpecDto takes no type string; the cooked type is built from types inside getCookedDto
        // instead.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.heatLoad = heatLoad;
        this.powerConsumption = powerConsumption;
        this.beamWidth = beamWidth;
        this.beamHeight = beamHeight;
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        this.electricalDowntilt = electricalDowntilt;
        this.gain = gain;
        this.types = types == null ? new ArrayList<String>() : types; // a new spec has no subtypes yet
        // The slot and port lists are kept as given, including null, and are converted only when
        // the spec is cooked.
        this.rawSlots = rawSlots;
        this.rawPorts = rawPorts;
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

    public double getBeamWidth() {
        return beamWidth;
    }

    public void setBeamWidth(double beamWidth) {
        this.beamWidth = beamWidth;
    }

    public double getBeamHeight() {
        return beamHeight;
    }

    public void setBeamHeight(double beamHeight) {
        this.beamHeight = beamHeight;
    }

    public long getMinFrequency() {
        return minFrequency;
    }

    public void setMinFrequency(long minFrequency) {
        this.minFrequency = minFrequency;
    }

    public long getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(long maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public double getElectricalDowntilt() {
        return electricalDowntilt;
    }

    public void setElectricalDowntilt(double electricalDowntilt) {
        this.electricalDowntilt = electricalDowntilt;
    }

    public double getGain() {
        return gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public List<String> getTypes() {
        return types;
    }

    /**
     * This stores the list as given, null included, without the empty-list substitution the full
     * constructor makes.
     */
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

    @Override
    public SpecDto getCookedDto() {
        // After the ten identity values come the type string joined from the subtypes, the six
        // physical values, the cooked slots and ports and the optical flag. Next is the constant
        // 0.0, in the place where StackSpecDto's device constructor takes dbLoss, because this raw
        // antenna has no loss field. The beam, frequency, downtilt and gain values follow.
        return new AntennaSpecDto(getSpecName(), getDescription(), getSummary(), getLibraryReference(), getVersion(),
                getPartNumber(), getContractId(), getMaterialId(), isPublished(), getVendor(),
                RawSpecUtil.getTypeString(types),
                height, width, depth, weight, heatLoad, powerConsumption,
                RawSpecUtil.cookSlots(rawSlots), RawSpecUtil.cookPorts(rawPorts), isOptical(), 0.0,
                beamWidth, beamHeight, minFrequency, maxFrequency, electricalDowntilt, gain);
    }

    /**
     * The device is optical when one of its subtypes names it so (for example "Optical").
     */
    public boolean isOptical() {
        // This is worked out from the current types on every call rather than stored, so it
        // follows setTypes. For example, subtypes of "Antenna" and "Optical" make it true.
        return RawSpecUtil.hasSubtype(types, "optical");
    }
}
