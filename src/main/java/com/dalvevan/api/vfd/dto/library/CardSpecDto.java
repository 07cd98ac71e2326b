/*
 * Adds a bus type and a two-slot flag to the device spec, passing all shared device arguments
 * straight to DeviceSpecDto.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;

/**
 * A library spec of a card, with its bus type and whether it takes two slots.
 */
public class CardSpecDto extends DeviceSpecDto {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a free string; nothing in this class checks it against any slot the card is placed
     * in.
     */
    private String busType;
    /**
     * Set only through the constructor, like every field here, so the value is fixed for the life
     * of the object.
     */
    private boolean twoSlotsRequired;

    public CardSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            double heatLoad, double powerConsumption, List<SlotDto> slots, List<PortDto> ports,
            boolean optical, double dbLoss, String busType, boolean twoSlotsRequired) {
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type, height, width, depth, weight, heatLoad, powerConsumption, slots,
                ports, optical, dbLoss);
        this.busType = busType;
        this.twoSlotsRequired = twoSlotsRequired;
    }

    public String getBusType() {
        return busType;
    }

    public boolean isTwoSlotsRequired() {
        return twoSlotsRequired;
    }
}
