/*
 * Extends BaseChannelizationDto, which receives the depth, channel number and channel type, and
 * adds the display and accounting data of one slot row. Every value is set by callers; the class
 * derives nothing, so the sub-tree state, utilization and slot counts are not checked against each
 * other.
 */
package com.dalvevan.vnd.circuit.dto;

import java.util.List;

/**
 * One row of a circuit channel structure: a channel slot with its sub-tree state ("empty", "shut"
 * or "open"), its channel-number path, utilization, label, carried circuit id, slot counts and
 * the channel type ids along its path.
 */
public class ChannelizationDto extends BaseChannelizationDto {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as free text; the class does not check it against the three states named above.
     */
    private String subTree;
    /**
     * Text form of the channel-number path, built by callers rather than by this class.
     */
    private String path;
    /**
     * Stored as given; nothing here computes it from availableSlotsValue and totalSlotsValue.
     */
    private double utilization;
    private String label;
    /**
     * Boxed, so unlike the primitive slot counts it can be null.
     */
    private Long circuitId;
    /**
     * The constructor parameters availableSlots and totalSlots land in these ...Value fields; with
     * the no-arg constructor both start at 0.
     */
    private int availableSlotsValue;
    private int totalSlotsValue;
    /**
     * Held by reference, so the caller's list is shared, not copied.
     */
    private List<Long> channelIds;

    public ChannelizationDto() {
    }

    public ChannelizationDto(int channelNumber, int depth, BaseChannelDto channel, String subTree,
            String path, double utilization, String label, Long circuitId, int availableSlots, int totalSlots,
            List<Long> channelIds) {
        // The constructor takes channelNumber first and depth second, but hands them to super as
        // (depth, channelNumber, channel); callers follow this class's parameter order.
        super(depth, channelNumber, channel);
        this.subTree = subTree;
        this.path = path;
        this.utilization = utilization;
        this.label = label;
        this.circuitId = circuitId;
        this.availableSlotsValue = availableSlots;
        this.totalSlotsValue = totalSlots;
        this.channelIds = channelIds;
    }

    public String getSubTree() {
        return subTree;
    }

    public void setSubTree(String subTree) {
        this.subTree = subTree;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getUtilization() {
        return utilization;
    }

    public void setUtilization(double utilization) {
        this.utilization = utilization;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(Long circuitId) {
        this.circuitId = circuitId;
    }

    public int getAvailableSlotsValue() {
        return availableSlotsValue;
    }

    public void setAvailableSlotsValue(int availableSlotsValue) {
        this.availableSlotsValue = availableSlotsValue;
    }

    public int getTotalSlotsValue() {
        return totalSlotsValue;
    }

    public void setTotalSlotsValue(int totalSlotsValue) {
        this.totalSlotsValue = totalSlotsValue;
    }

    public List<Long> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<Long> channelIds) {
        this.channelIds = channelIds;
    }

    @Override
    public String toString() {
        // Leaves out the channel type and channelIds, so two rows differing only there print the
        // same.
        return "ChannelizationDto[depth=" + getDepth() + ", channelNumber=" + getChannelNumber()
                + ", path=" + path + ", subTree=" + subTree + ", utilization=" + utilization
                + ", label=" + label + ", circuitId=" + circuitId
                + ", availableSlotsValue=" + availableSlotsValue
                + ", totalSlotsValue=" + totalSlotsValue + "]";
    }
}
