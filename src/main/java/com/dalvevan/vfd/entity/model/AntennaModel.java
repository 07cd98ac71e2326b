/*
 * Holds the physical and radio figures of an antenna on top of the device model's name, size,
 * type, slots and ports. The full with method sets every field at once and the detached-copy
 * version forwards to it, so both paths write the same fields, while the getters and setters give
 * single-field access.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedAntennaModel;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * The library model of an antenna: weight, beam shape, frequency range, downtilt and gain.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "AntennaModel.getAll", query = "SELECT m FROM AntennaModel m"),
    @NamedQuery(name = "AntennaModel.findByName", query = "SELECT m FROM AntennaModel m WHERE m.name = :name"),
    @NamedQuery(name = "AntennaModel.findByNameIgnoreCase", query = "SELECT m FROM AntennaModel m WHERE lower(m.name) = lower(:name)")
})
public class AntennaModel extends DeviceModel implements DetachedAntennaModel {

    private static final long serialVersionUID = 1L;

    private double weight;

    private double beamWidth;

    private double beamHeight;

    // Frequencies are held as long, unlike the other figures, which are doubles.
    private long minFrequency;

    private long maxFrequency;

    private double electricalDowntilt;

    private double gain;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBeamWidth() {
        return beamWidth;
    }

    public void setBeamWidth(double beamWidth) {
        this.beamWidth = beamWidth;
    }

    public double getBeamHeight() {
        return beamHeight;
    }

    public void setBeamHeight(double beamHeight) {
        this.beamHeight = beamHeight;
    }

    public long getMinFrequency() {
        return minFrequency;
    }

    public void setMinFrequency(long minFrequency) {
        this.minFrequency = minFrequency;
    }

    public long getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(long maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public double getElectricalDowntilt() {
        return electricalDowntilt;
    }

    public void setElectricalDowntilt(double electricalDowntilt) {
        this.electricalDowntilt = electricalDowntilt;
    }

    public double getGain() {
        return gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    // Takes height before width and depth but passes them to withNameAndSize as width, depth,
    // height, so callers must follow this method's own order; for example with(name, 2.0, 0.3,
    // 0.1, ...) gives height 2.0, width 0.3 and depth 0.1.
    public AntennaModel with(String name, double height, double width, double depth, double weight, String type,
            double beamWidth, double beamHeight, long minFrequency, long maxFrequency, double electricalDowntilt,
            double gain) {
        withNameAndSize(name, width, depth, height);
        setType(type);
        this.weight = weight;
        this.beamWidth = beamWidth;
        this.beamHeight = beamHeight;
        this.minFrequency = minFrequency;
        this.maxFrequency = maxFrequency;
        this.electricalDowntilt = electricalDowntilt;
        this.gain = gain;
        return this;
    }

    /**
     * Copies the editable values (name, size, type and radio figures) of a detached copy.
     */
    public AntennaModel with(DetachedAntennaModel model) {
        // Reads the copy's height, width and depth in the order the full with method expects, so
        // no size is swapped; every antenna field, the type included, is overwritten.
        return with(model.getName(), model.getHeight(), model.getWidth(), model.getDepth(), model.getWeight(),
                model.getType(), model.getBeamWidth(), model.getBeamHeight(), model.getMinFrequency(),
                model.getMaxFrequency(), model.getElectricalDowntilt(), model.getGain());
    }
}
