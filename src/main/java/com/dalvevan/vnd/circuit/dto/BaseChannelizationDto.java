/*
 * Holds one slot of a channel tree as three plain values, with an empty constructor and setters so
 * the fields can be filled one at a time. Nothing here checks that depth, channel number and
 * channel belong together.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * A channel slot: its depth in the channel tree, its channel number at that depth and its channel
 * type.
 */
public class BaseChannelizationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When left unset, depth and channel number stay 0, so an object from the empty constructor
     * reads as depth 0, channel 0.
     */
    private int depth;
    private int channelNumber;
    /**
     * Null until given to the constructor or setChannel; toString then prints channel=null.
     */
    private BaseChannelDto channel;

    public BaseChannelizationDto() {
    }

    public BaseChannelizationDto(int depth, int channelNumber, BaseChannelDto channel) {
        this.depth = depth;
        this.channelNumber = channelNumber;
        this.channel = channel;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public BaseChannelDto getChannel() {
        return channel;
    }

    public void setChannel(BaseChannelDto channel) {
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "BaseChannelizationDto[depth=" + depth + ", channelNumber=" + channelNumber
                + ", channel=" + channel + "]";
    }
}
