package com.dalvevan.vnd.circuit.dto;

import java.util.Set;

/**
 * A circuit carried on a channel slot of another circuit: the circuit plus the slot path, its
 * index among the slots it occupies and a channel label.
 */
public class CarriedCircuitDto extends CircuitDto {

    private static final long serialVersionUID = 1L;

    private String path;
    private int channelIndex;
    private String channelInfo;

    public CarriedCircuitDto() {
    }

    public CarriedCircuitDto(Long id, String circuitId, String circuitName, String circuitType,
            ChannelDto channel, int numberOfChannels, Set<ClassificationDto> classifications) {
        super(id, circuitId, circuitName, circuitType, channel, numberOfChannels, classifications);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    public void setChannelIndex(int channelIndex) {
        this.channelIndex = channelIndex;
    }

    public String getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(String channelInfo) {
        this.channelInfo = channelInfo;
    }

    @Override
    public String toString() {
        return "CarriedCircuitDto[id=" + getId() + ", circuitName=" + getCircuitName()
                + ", path=" + path + ", channelIndex=" + channelIndex + ", channelInfo=" + channelInfo
                + "]";
    }
}
