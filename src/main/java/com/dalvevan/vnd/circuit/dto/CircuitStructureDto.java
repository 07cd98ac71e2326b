/*
 * Serializable summary of a channel structure: its row list, aggregate figures and the first free
 * row. Every value comes from the caller through the constructor or setters; the class computes
 * nothing, so utilization, vacant and the two slot counts are not checked against entries and can
 * disagree if one is updated without the others.
 */
package com.dalvevan.vnd.circuit.dto;

import java.io.Serializable;
import java.util.List;

/**
 * The channel structure below one slot of a carrying circuit: its rows, utilization, vacancy,
 * slot counts and the first slot available for the carried circuit.
 */
public class CircuitStructureDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ChannelizationDto> entries;
    private double utilization;
    private boolean vacant;
    /**
     * Primitives, 0 with the no-arg constructor; e.g. totalSlots 24 with availableSlots 6 means 18
     * are taken, though utilization is not computed from them here.
     */
    private int totalSlots;
    private int availableSlots;
    /**
     * Null until set; no check ties it to an element of entries.
     */
    private ChannelizationDto firstAvailableSlot;

    public CircuitStructureDto() {
    }

    public CircuitStructureDto(List<ChannelizationDto> entries, double utilization, boolean vacant,
            int totalSlots, int availableSlots, ChannelizationDto firstAvailableSlot) {
        this.entries = entries;
        this.utilization = utilization;
        this.vacant = vacant;
        this.totalSlots = totalSlots;
        this.availableSlots = availableSlots;
        this.firstAvailableSlot = firstAvailableSlot;
    }

    public List<ChannelizationDto> getEntries() {
        return entries;
    }

    public void setEntries(List<ChannelizationDto> entries) {
        this.entries = entries;
    }

    public double getUtilization() {
        return utilization;
    }

    public void setUtilization(double utilization) {
        this.utilization = utilization;
    }

    /**
     * The is prefix makes bean tools expose the property as vacant.
     */
    public boolean isVacant() {
        return vacant;
    }

    public void setVacant(boolean vacant) {
        this.vacant = vacant;
    }

    public int getTotalSlots() {
        return totalSlots;
    }

    public void setTotalSlots(int totalSlots) {
        this.totalSlots = totalSlots;
    }

    public int getAvailableSlots() {
        return availableSlots;
    }

    public void setAvailableSlots(int availableSlots) {
        this.availableSlots = availableSlots;
    }

    public ChannelizationDto getFirstAvailableSlot() {
        return firstAvailableSlot;
    }

    public void setFirstAvailableSlot(ChannelizationDto firstAvailableSlot) {
        this.firstAvailableSlot = firstAvailableSlot;
    }
}
