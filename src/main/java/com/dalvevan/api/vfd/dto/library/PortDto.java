/*
 * Holds one port of a device spec. The constructor sets the number, label, type and capability
 * sets and the optical values. The connector assignment list starts empty and is never set by a
 * constructor argument or setter, so callers fill it by adding to the list that
 * getPortConnectorAsgDtos returns.
 */
package com.dalvevan.api.vfd.dto.library;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One port of a device spec, with its own number and label (repeats of the raw spec expanded),
 * its port types, capabilities, optical values and connectors.
 */
public class PortDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private int number;
    private String label;
    /**
     * Both sets are kept as the caller passed them, not copied, so a null set stays null and
     * outside changes show through.
     */
    private Set<String> types;
    private Set<String> capabilities;
    private boolean optical;
    private double opticalInputSensivity;
    private double opticalOutputPower;
    /**
     * This is built when the object is created and never replaced, so the getter never returns
     * null. Anything a caller adds to the returned list becomes part of this port.
     */
    private List<PortConnectorAsgDto> portConnectorAsgDtos = new ArrayList<>();

    public PortDto(int number, String label, Set<String> types, Set<String> capabilities, boolean optical,
            double opticalInputSensivity, double opticalOutputPower) {
        this.number = number;
        this.label = label;
        this.types = types;
        this.capabilities = capabilities;
        this.optical = optical;
        this.opticalInputSensivity = opticalInputSensivity;
        this.opticalOutputPower = opticalOutputPower;
    }

    public int getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public Set<String> getTypes() {
        return types;
    }

    public Set<String> getCapabilities() {
        return capabilities;
    }

    public boolean isOptical() {
        return optical;
    }

    public double getOpticalInputSensivity() {
        return opticalInputSensivity;
    }

    public double getOpticalOutputPower() {
        return opticalOutputPower;
    }

    public List<PortConnectorAsgDto> getPortConnectorAsgDtos() {
        return portConnectorAsgDtos;
    }
}
