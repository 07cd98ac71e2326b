/*
 * Describes one run of consecutive ports inside a raw card or chassis spec. It holds a start
 * number, repeat count, labels, type and capability sets, connector assignments and two optical
 * figures. Instances are Serializable and sort by start number. isOptical tests the port type set
 * through the same RawSpecUtil.hasSubtype check the owning specs use on their subtypes.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.library.PortConnectorAsgDto;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A run of ports in a raw device spec: repeat consecutive ports from number on, with one label
 * per port, their port types, capabilities, optical values and connectors. Ordered by number.
 */
public class RawPortDto implements Serializable, Comparable<RawPortDto> {

    /**
     * Fixed serialization id for Java serialization of port runs.
     */
    private static final long serialVersionUID = 1L;

    private int repeat;
    private Set<String> types;
    private Set<String> capabilities;
    private int number;
    private List<String> labels;
    private List<PortConnectorAsgDto> portConnectorAsgDtos;
    /**
     * Neither optical figure is a constructor argument, so both stay 0.0 unless their setters are
     * called.
     */
    private double opticalInputSensivity;
    private double opticalOutputPower;

    public RawPortDto() {
    }

    /**
     * Sets the run's shape, types, capabilities, labels and connector assignments. The sets and
     * lists are stored by reference, not copied.
     */
    public RawPortDto(int repeat, Set<String> types, Set<String> capabilities, int number,
            List<String> labels, List<PortConnectorAsgDto> portConnectorAsgDtos) {
        this.repeat = repeat;
        this.types = types;
        this.capabilities = capabilities;
        this.number = number;
        this.labels = labels;
        this.portConnectorAsgDtos = portConnectorAsgDtos;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public Set<String> getTypes() {
        return types;
    }

    public void setTypes(Set<String> types) {
        this.types = types;
    }

    public Set<String> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Set<String> capabilities) {
        this.capabilities = capabilities;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<PortConnectorAsgDto> getPortConnectorAsgDtos() {
        return portConnectorAsgDtos;
    }

    public void setPortConnectorAsgDtos(List<PortConnectorAsgDto> portConnectorAsgDtos) {
        this.portConnectorAsgDtos = portConnectorAsgDtos;
    }

    public double getOpticalInputSensivity() {
        return opticalInputSensivity;
    }

    public void setOpticalInputSensivity(double opticalInputSensivity) {
        this.opticalInputSensivity = opticalInputSensivity;
    }

    public double getOpticalOutputPower() {
        return opticalOutputPower;
    }

    public void setOpticalOutputPower(double opticalOutputPower) {
        this.opticalOutputPower = opticalOutputPower;
    }

    /**
     * A port is optical when one of its port types names it so (for example "Optical").
     */
    public boolean isOptical() {
        return RawSpecUtil.hasSubtype(types, "optical");
    }

    /**
     * Compares by start number alone, so two runs with the same number but other different fields
     * compare as 0. Integer.compare avoids the overflow that subtraction could give for extreme
     * ints.
     */
    @Override
    public int compareTo(RawPortDto other) {
        return Integer.compare(number, other.number);
    }
}
