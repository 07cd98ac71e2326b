/*
 * Holds the physical and connectivity data shared by every device spec subclass; the subclasses
 * pass these values through this constructor and add their own fields. All fields are set once and
 * only read afterwards.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;

/**
 * A library spec of a device (chassis, card, stack, antenna): size, weight, heat and power, slots
 * and ports, and the optical flag with its dB loss.
 */
public abstract class DeviceSpecDto extends SpecDto {

    private static final long serialVersionUID = 1L;

    private double height;
    private double width;
    private double depth;
    private double weight;
    private double heatLoad;
    private double powerConsumption;
    private List<SlotDto> slots;
    private List<PortDto> ports;
    private boolean optical;
    private double dbLoss;

    public DeviceSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            double heatLoad, double powerConsumption, List<SlotDto> slots, List<PortDto> ports,
            boolean optical, double dbLoss) {
        // The first eleven arguments go on to SpecDto in the same order; the ten after them are
        // kept here.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type);
        this.height = height;
        this.width = width;
        this.depth = depth;
        this.weight = weight;
        this.heatLoad = heatLoad;
        this.powerConsumption = powerConsumption;
        // Both lists are stored by reference, not copied, so callers that keep and change them
        // change this spec; null lists are kept as null.
        this.slots = slots;
        this.ports = ports;
        this.optical = optical;
        // dbLoss is stored whatever optical says; the constructor does not tie the two together.
        this.dbLoss = dbLoss;
    }

    public double getHeight() {
        return height;
    }

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }

    public double getWeight() {
        return weight;
    }

    public double getHeatLoad() {
        return heatLoad;
    }

    public double getPowerConsumption() {
        return powerConsumption;
    }

    public List<SlotDto> getSlots() {
        return slots;
    }

    public List<PortDto> getPorts() {
        return ports;
    }

    public boolean isOptical() {
        return optical;
    }

    public double getDbLoss() {
        return dbLoss;
    }
}
