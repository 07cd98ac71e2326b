/*
 * Keeps whether one port description of one device is out of service, as a row of its own with
 * many-to-one references to the device and the port. Each setter changes only its own field.
 */
package com.dalvevan.vfd.entity.equipment;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * An operational status (in/out of service) override of one port of a device; stored only while
 * the port's status differs from its device's.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class PortOperationalStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private Device device;

    @ManyToOne
    private PortDescription portDescription;

    /**
     * This is a primitive boolean, so it is never null. A new row reads as in service (false)
     * until `setOutOfService(true)` is called.
     */
    private boolean outOfService;

    public Long getId() {
        return id;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    public void setPortDescription(PortDescription portDescription) {
        this.portDescription = portDescription;
    }

    public boolean isOutOfService() {
        return outOfService;
    }

    public void setOutOfService(boolean outOfService) {
        this.outOfService = outOfService;
    }

    @Override
    public String toString() {
        return "PortOperationalStatus[" + id + "]";
    }
}
