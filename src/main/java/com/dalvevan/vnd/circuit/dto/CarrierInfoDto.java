/*
 * Serializable holder pairing a CarrierDto with a list of BaseChannelizationDto entries. Both
 * references are stored as passed to the constructor or setters, so the caller and this object
 * share the same list, and later changes to it show through the getter and toString.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The carrier of a path segment together with the channel slots the segment uses on it.
 */
public class CarrierInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Named circuit but typed as CarrierDto; it stays null when the no-arg constructor is used and
     * no setter is called.
     */
    private CarrierDto circuit;
    private List<BaseChannelizationDto> channelAssignment;

    public CarrierInfoDto() {
    }

    public CarrierInfoDto(CarrierDto circuit, List<BaseChannelizationDto> channelAssignment) {
        this.circuit = circuit;
        this.channelAssignment = channelAssignment;
    }

    public CarrierDto getCircuit() {
        return circuit;
    }

    public void setCircuit(CarrierDto circuit) {
        this.circuit = circuit;
    }

    public List<BaseChannelizationDto> getChannelAssignment() {
        return channelAssignment;
    }

    public void setChannelAssignment(List<BaseChannelizationDto> channelAssignment) {
        this.channelAssignment = channelAssignment;
    }

    @Override
    public String toString() {
        // Embeds the toString of the carrier and of each list element, so the output grows with
        // the channel assignment list.
        return "CarrierInfoDto[circuit=" + circuit + ", channelAssignment=" + channelAssignment
                + "]";
    }
}
