/*
 * Persists the name a user chose for one slot of one device, as a separate row keyed by a
 * generated id. A row is filled in by with(device, slotDescription, name) and read back through
 * Device.getDeviceSlot. That method returns the first row in the device's set whose slot
 * description equals the one asked for.
 */
package com.dalvevan.vfd.entity.equipment;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.model.SlotDescription;

/**
 * User data for one slot of a device: the name the user gave the slot.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class DeviceSlot implements Keyed, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    /**
     * Owning side of Device.deviceSlots. with() does not add the slot to that set, so callers also
     * need addToDeviceSlots for the device to see the slot before it is reloaded.
     */
    @ManyToOne
    private Device device;

    @ManyToOne
    private SlotDescription slotDescription;

    private String userDisplayName;

    /**
     * Names the given slot of the device.
     */
    public DeviceSlot with(Device device, SlotDescription slotDescription, String userDisplayName) {
        this.device = device;
        this.slotDescription = slotDescription;
        this.userDisplayName = userDisplayName;
        return this;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Before the id is generated it is null and the key uses 0 instead: a new slot gives
        // Key("device_slot", 0), and after persisting with id 42 it gives Key("device_slot", 42).
        return new Key("device_slot", id == null ? 0 : id);
    }

    public Device getDevice() {
        return device;
    }

    public SlotDescription getSlotDescription() {
        return slotDescription;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    @Override
    public String toString() {
        return "DeviceSlot[" + id + ", " + userDisplayName + "]";
    }
}
