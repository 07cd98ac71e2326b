/*
 * Holds one slot of a device spec. It implements Serializable directly instead of extending
 * SpecDto, so it has no identity fields of its own. The constructor stores the values, and the
 * getters return them unchanged.
 */
package com.dalvevan.api.vfd.dto.library;

import com.dalvevan.api.vfd.dto.facility.Face;

import java.io.Serializable;

/**
 * One slot of a device spec, with its own number and label (repeats of the raw spec expanded).
 */
public class SlotDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This is the slot's own type string, separate from busType; both are free strings and are not
     * checked.
     */
    private String type;
    private int number;
    private String busType;
    private String label;
    private double width;
    private double height;
    /**
     * The face the slot is on, as an enum from the facility package; null is stored as given.
     */
    private Face face;

    public SlotDto(String type, int number, String busType, String label, double width, double height,
            Face face) {
        this.type = type;
        this.number = number;
        this.busType = busType;
        this.label = label;
        this.width = width;
        this.height = height;
        this.face = face;
    }

    public String getType() {
        return type;
    }

    public int getNumber() {
        return number;
    }

    public String getBusType() {
        return busType;
    }

    public String getLabel() {
        return label;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public Face getFace() {
        return face;
    }
}
