/*
 * Persists an optical port of a device model, adding input sensitivity and output power to what
 * PortDescription keeps. Unlike PortDescription.findByDevice, the findByDevice query here binds
 * the device model's id rather than the entity, and it also orders by port number.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedOpticalPortDescription;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * An optical port of a device model, with its input sensitivity and output power.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "OpticalPortDescription.getAll", query = "SELECT p FROM OpticalPortDescription p"),
    @NamedQuery(name = "OpticalPortDescription.findByDevice",
            query = "SELECT p FROM OpticalPortDescription p WHERE p.deviceModel.id = :device ORDER BY p.number")
})
public class OpticalPortDescription extends PortDescription implements DetachedOpticalPortDescription {

    private static final long serialVersionUID = 1L;

    private double inputSensitivity;

    private double outputPower;

    // Sets both optical values and returns this, so it can end a chain after the inherited
    // with(number, label).
    public OpticalPortDescription with(double inputSensitivity, double outputPower) {
        this.inputSensitivity = inputSensitivity;
        this.outputPower = outputPower;
        return this;
    }

    /**
     * Copies the editable values (number, label, input sensitivity and output power) of a detached
     * copy.
     */
    public OpticalPortDescription with(DetachedOpticalPortDescription port) {
        // The inherited call sets the number and label; its return value is dropped. The result
        // comes from the optical with, which returns the same object.
        with(port.getNumber(), port.getLabel());
        return with(port.getInputSensitivity(), port.getOutputPower());
    }

    @Override
    public double getInputSensitivity() {
        return inputSensitivity;
    }

    public void setInputSensitivity(double inputSensitivity) {
        this.inputSensitivity = inputSensitivity;
    }

    @Override
    public double getOutputPower() {
        return outputPower;
    }

    public void setOutputPower(double outputPower) {
        this.outputPower = outputPower;
    }
}
