/*
 * Serializable value object describing how one parent channel splits into sub-channels. It links a
 * parent id to a sub-channel id and carries the sub-channel's display name and a count. Every
 * field is a plain mutable property with no validation, so a zero or negative count, or a parent
 * equal to the sub-channel, is stored unchanged.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;

/**
 * One breakdown of a parent channel: the sub-channel type and how many of it the parent holds.
 */
public class ChannelBreakdownDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long ids default to 0 with the no-arg constructor, so 0 cannot be told apart from
     * an unset id.
     */
    private long id;
    private long parent;
    private long subchannel;
    private String subchannelName;
    /**
     * Count of sub-channels of this type inside one parent; e.g. 24 with subchannel 7 means the
     * parent holds 24 channels of type 7.
     */
    private int numberOfSubchannels;

    public ChannelBreakdownDto() {
    }

    public ChannelBreakdownDto(long id, long parent, long subchannel, String subchannelName,
            int numberOfSubchannels) {
        this.id = id;
        this.parent = parent;
        this.subchannel = subchannel;
        this.subchannelName = subchannelName;
        this.numberOfSubchannels = numberOfSubchannels;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParent() {
        return parent;
    }

    public void setParent(long parent) {
        this.parent = parent;
    }

    public long getSubchannel() {
        return subchannel;
    }

    public void setSubchannel(long subchannel) {
        this.subchannel = subchannel;
    }

    public String getSubchannelName() {
        return subchannelName;
    }

    public void setSubchannelName(String subchannelName) {
        this.subchannelName = subchannelName;
    }

    public int getNumberOfSubchannels() {
        return numberOfSubchannels;
    }

    public void setNumberOfSubchannels(int numberOfSubchannels) {
        this.numberOfSubchannels = numberOfSubchannels;
    }

    @Override
    public String toString() {
        // equals and hashCode are not overridden, so two breakdowns with identical fields stay
        // distinct in sets and maps.
        return "ChannelBreakdownDto[id=" + id + ", parent=" + parent + ", subchannel=" + subchannel
                + ", subchannelName=" + subchannelName
                + ", numberOfSubchannels=" + numberOfSubchannels + "]";
    }
}
