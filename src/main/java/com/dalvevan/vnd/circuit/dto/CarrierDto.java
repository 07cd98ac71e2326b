/*
 * Holds one carrier of a path segment in a single class for both kinds, with carrierType telling
 * which fields count. The circuit constructor fills the circuit fields and the link constructor
 * fills linkName and protocol, so the other kind's fields stay null or 0. Setters change any
 * field, carrierType included, without clearing the rest, so readers should check carrierType
 * before using a field.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.Set;

/**
 * What carries a path segment: either a circuit (carrierType "circuit", with circuit id, type,
 * channel and channel count) or a link (carrierType "link", with name and protocol).
 */
public class CarrierDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The constructors set only "circuit" or "link"; the empty constructor leaves it null.
     */
    private String carrierType;
    private Long id;
    private String circuitName;
    private String circuitId;
    private String circuitType;
    private BaseChannelDto channel;
    private int numberOfChannels;
    /**
     * Neither constructor fills this set, so it stays null until setClassifications is called.
     */
    private Set<ClassificationDto> classifications;
    private String linkName;
    private String protocol;

    public CarrierDto() {
    }

    /**
     * The argument order differs from the field order: circuitName comes before circuitType and
     * circuitId, and because all three are Strings, swapping them still compiles.
     */
    public CarrierDto(Long id, String circuitName, String circuitType, String circuitId,
            BaseChannelDto channel, int numberOfChannels) {
        this.carrierType = "circuit";
        this.id = id;
        this.circuitName = circuitName;
        this.circuitType = circuitType;
        this.circuitId = circuitId;
        this.channel = channel;
        this.numberOfChannels = numberOfChannels;
    }

    /**
     * The link's id goes into the same id field a circuit carrier uses; only carrierType shows
     * which kind it is.
     */
    public CarrierDto(Long id, String linkName, String protocol) {
        this.carrierType = "link";
        this.id = id;
        this.linkName = linkName;
        this.protocol = protocol;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCircuitName() {
        return circuitName;
    }

    public void setCircuitName(String circuitName) {
        this.circuitName = circuitName;
    }

    public String getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(String circuitId) {
        this.circuitId = circuitId;
    }

    public String getCircuitType() {
        return circuitType;
    }

    public void setCircuitType(String circuitType) {
        this.circuitType = circuitType;
    }

    public BaseChannelDto getChannel() {
        return channel;
    }

    public void setChannel(BaseChannelDto channel) {
        this.channel = channel;
    }

    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public Set<ClassificationDto> getClassifications() {
        return classifications;
    }

    public void setClassifications(Set<ClassificationDto> classifications) {
        this.classifications = classifications;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        // Leaves out circuitType, channel, numberOfChannels and classifications, so two carriers
        // can print alike yet differ in those fields.
        return "CarrierDto[carrierType=" + carrierType + ", id=" + id
                + ", circuitName=" + circuitName + ", circuitId=" + circuitId
                + ", linkName=" + linkName + ", protocol=" + protocol + "]";
    }
}
