/*
 * Extends the device spec with six antenna figures that are set once in the constructor and
 * exposed only through getters.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;

/**
 * A library spec of an antenna, with its beam, frequency range (Hz), electrical downtilt and
 * gain.
 */
public class AntennaSpecDto extends DeviceSpecDto {

    private static final long serialVersionUID = 1L;

    private double beamWidth;
    private double beamHeight;
    /**
     * Frequencies are long because hertz values pass the int limit: 2.6 GHz is 2,600,000,000,
     * above 2,147,483,647.
     */
    private long minFrequency;
    private long maxFrequency;
    private double electricalDowntilt;
    private double gain;

    public AntennaSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            double heatLoad, double powerConsumption, List<SlotDto> slots, List<PortDto> ports,
            boolean optical, double dbLoss, double beamWidth, double beamHeight, long minFrequency,
            long maxFrequency, double electricalDowntilt, double gain) {
        // The first twenty-one arguments go to DeviceSpecDto unchanged and in the same order, so
        // adding a field there means updating this call and the matching calls in the other device
        // spec classes.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type, height, width, depth, weight, heatLoad, powerConsumption, slots,
                ports, optical, dbLoss);
        this.beamWidth = beamWidth;
        this.beamHeight = beamHeight;
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        this.electricalDowntilt = electricalDowntilt;
        this.gain = gain;
    }

    public double getBeamWidth() {
        return beamWidth;
    }

    public double getBeamHeight() {
        return beamHeight;
    }

    public long getMinFrequency() {
        return minFrequency;
    }

    public long getMaxFrequency() {
        return maxFrequency;
    }

    public double getElectricalDowntilt() {
        return electricalDowntilt;
    }

    public double getGain() {
        return gain;
    }
}
