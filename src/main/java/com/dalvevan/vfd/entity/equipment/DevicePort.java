package com.dalvevan.vfd.entity.equipment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevicePort;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.security.entity.Classification;
import com.dalvevan.security.entity.SecurityObject;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleState;

/**
 * One port of a device: the device together with a port description of its model. It is not
 * persisted; its life-cycle state, operational status and classifications are those of the
 * device unless the device holds an override for the port. Two ports are equal when their device
 * and port description are.
 */
public class DevicePort implements DetachedDevicePort, LifeCycleObject, SecurityObject {

    private static final long serialVersionUID = 1L;

    private Device device;

    private PortDescription portDescription;

    public DevicePort(Device device, PortDescription portDescription) {
        this.device = device;
        this.portDescription = portDescription;
    }

    /**
     * A port is not persisted, so it has no id.
     */
    @Override
    public Long getId() {
        return null;
    }

    /**
     * A port is not persisted, so it has no key.
     */
    @Override
    public Key getKey() {
        return null;
    }

    @Override
    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    @Override
    public PortDescription getPortDescription() {
        return portDescription;
    }

    public void setPortDescription(PortDescription portDescription) {
        this.portDescription = portDescription;
    }

    /**
     * The port's override state, else the device's state.
     */
    @Override
    public LifeCycleState getLifeCycleState() {
        PortLifeCycleState override = device.getPortLifeCycleStateOverride(portDescription);
        return override != null ? override.getLifeCycleState() : device.getLifeCycleState();
    }

    /**
     * Not supported: a port keeps no state of its own. Its state is stored as a
     * {@link PortLifeCycleState} override on the device, which must be created and persisted
     * through its facade (as the life-cycle logic does).
     */
    @Override
    public void setLifeCycleState(LifeCycleState lifeCycleState) {
        throw new UnsupportedOperationException(
                "The life-cycle state of a port is kept as an override on its device");
    }

    /**
     * The port's override status, else the device's status.
     */
    @Override
    public boolean isOutOfService() {
        PortOperationalStatus override = device.getPortOperationalStatusOverride(portDescription);
        return override != null ? override.isOutOfService() : device.isOutOfService();
    }

    /**
     * Not supported: a port keeps no status of its own. Its status is stored as a
     * {@link PortOperationalStatus} override on the device, which must be created and persisted
     * through its facade (as the life-cycle logic does).
     */
    @Override
    public void setOutOfService(boolean outOfService) {
        throw new UnsupportedOperationException(
                "The operational status of a port is kept as an override on its device");
    }

    /**
     * The device holding the port.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainers() {
        Set<LifeCycleObject> set = new HashSet<>();
        set.add(device);
        return set;
    }

    /**
     * A port contains nothing.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainees() {
        return Collections.emptySet();
    }

    /**
     * A new set of the port's classifications: those of its overrides (an override without a
     * classification stands for none), else the device's.
     */
    @Override
    public Set<Classification> getClassifications() {
        Set<PortClassification> overrides = device.getPortClassificationOverrides(portDescription);
        if (overrides.isEmpty()) {
            return new HashSet<>(device.getClassifications());
        }
        Set<Classification> set = new HashSet<>();
        for (PortClassification pc : overrides) {
            if (pc.getClassification() != null) {
                set.add(pc.getClassification());
            }
        }
        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DevicePort)) {
            return false;
        }
        DevicePort other = (DevicePort) o;
        return (device == null ? other.device == null : device.equals(other.device))
                && (portDescription == null ? other.portDescription == null
                        : portDescription.equals(other.portDescription));
    }

    @Override
    public int hashCode() {
        return (device == null ? 0 : device.hashCode()) * 31
                + (portDescription == null ? 0 : portDescription.hashCode());
    }

    @Override
    public String toString() {
        return "DevicePort[" + device + ", " + portDescription + "]";
    }
}
