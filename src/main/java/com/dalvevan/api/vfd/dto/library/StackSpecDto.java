/*
 * Holds a stack spec. It extends DeviceSpecDto, passes every device value up unchanged and adds
 * only the hints map, which the getter returns as given.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;
import java.util.Map;

/**
 * A library spec of a stack (a group of stacked chassis), with its spec hints.
 */
public class StackSpecDto extends DeviceSpecDto {

    private static final long serialVersionUID = 1L;

    /**
     * The map reference is kept without copying, so a null map stays null and outside changes show
     * through getSpecHints.
     */
    private Map<String, String> specHints;

    public StackSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            double heatLoad, double powerConsumption, List<SlotDto> slots, List<PortDto> ports,
            boolean optical, double dbLoss, Map<String, String> specHints) {
        // The twenty-one arguments follow DeviceSpecDto's order, with slots, ports, optical and
        // dbLoss last.
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type, height, width, depth, weight, heatLoad, powerConsumption, slots,
                ports, optical, dbLoss);
        this.specHints = specHints;
    }

    public Map<String, String> getSpecHints() {
        return specHints;
    }
}
