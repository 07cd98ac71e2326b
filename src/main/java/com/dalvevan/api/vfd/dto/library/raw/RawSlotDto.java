/*
 * Describes one run of consecutive slots inside a raw card or chassis spec. It holds a start
 * number, repeat count, slot type, bus type, labels, slot size and the Face it sits on. It is
 * Serializable, and sorts by start number and then by type, treating a missing type as the empty
 * string so null never reaches String.compareTo.
 */
package com.dalvevan.api.vfd.dto.library.raw;

import com.dalvevan.api.vfd.dto.facility.Face;

import java.io.Serializable;
import java.util.List;

/**
 * A run of slots in a raw device spec: repeat consecutive slots from number on, with one label
 * per slot. Ordered by number, then type.
 */
public class RawSlotDto implements Serializable, Comparable<RawSlotDto> {

    /**
     * Fixed serialization id for Java serialization of slot runs.
     */
    private static final long serialVersionUID = 1L;

    private int repeat;
    private String type;
    private int number;
    private String busType;
    private List<String> labels;
    private double width;
    private double height;
    private Face face;

    public RawSlotDto() {
    }

    /**
     * Stores every argument as given. Labels are shared with the caller, and type, busType and
     * face may be null.
     */
    public RawSlotDto(int repeat, String type, int number, String busType, List<String> labels, double width,
            double height, Face face) {
        this.repeat = repeat;
        this.type = type;
        this.number = number;
        this.busType = busType;
        this.labels = labels;
        this.width = width;
        this.height = height;
        this.face = face;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getBusType() {
        return busType;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public Face getFace() {
        return face;
    }

    public void setFace(Face face) {
        this.face = face;
    }

    /**
     * Orders by number first, then by type text. For example, number 3 with type null against
     * number 3 with type "x" compares "" with "x", which is negative, so the untyped run sorts
     * first. Two runs equal in number and type compare as 0 even if other fields differ.
     */
    @Override
    public int compareTo(RawSlotDto other) {
        int c = Integer.compare(number, other.number);
        if (c != 0) {
            return c;
        }
        String t1 = type == null ? "" : type;
        String t2 = other.type == null ? "" : other.type;
        return t1.compareTo(t2);
    }
}
