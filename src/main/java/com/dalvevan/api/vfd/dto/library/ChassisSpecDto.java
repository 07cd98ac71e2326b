/*
 * Adds stack membership data and a map of spec hints to the device spec, all fixed at construction
 * and read back through getters.
 */
package com.dalvevan.api.vfd.dto.library;

import java.util.List;
import java.util.Map;

/**
 * A library spec of a chassis, with the stack type it may join (reference and name) and its spec
 * hints.
 */
public class ChassisSpecDto extends DeviceSpecDto {

    private static final long serialVersionUID = 1L;

    /**
     * The stack type is given both as a library reference and as a name, held as two separate
     * strings with no check that they agree.
     */
    private String stackLibraryRef;
    private String stackName;
    private Map<String, String> specHints;

    public ChassisSpecDto(String specName, String description, String summary, String libraryReference,
            String version, String partNumber, String contractId, String materialId, boolean published,
            String vendor, String type, double height, double width, double depth, double weight,
            double heatLoad, double powerConsumption, List<SlotDto> slots, List<PortDto> ports,
            boolean optical, double dbLoss, String stackLibraryRef, String stackName,
            Map<String, String> specHints) {
        super(specName, description, summary, libraryReference, version, partNumber, contractId, materialId,
                published, vendor, type, height, width, depth, weight, heatLoad, powerConsumption, slots,
                ports, optical, dbLoss);
        this.stackLibraryRef = stackLibraryRef;
        this.stackName = stackName;
        // The hint map is stored by reference, not copied, so changes the caller makes afterwards
        // show through getSpecHints; a null map is kept as null.
        this.specHints = specHints;
    }

    public String getStackLibraryRef() {
        return stackLibraryRef;
    }

    public String getStackName() {
        return stackName;
    }

    public Map<String, String> getSpecHints() {
        return specHints;
    }
}
