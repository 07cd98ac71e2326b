package com.dalvevan.vfd.entity.equipment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.vfd.entity.model.DeviceModel;
import com.dalvevan.vfd.entity.model.PortDescription;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;
import com.dalvevan.vnd.entity.network.IfDeviceTie;
import com.dalvevan.vnd.entity.network.Node;
import com.dalvevan.vnd.entity.network.NodeDeviceTie;
import com.dalvevan.vnd.shared.SharedObjectPortReference;

/**
 * Equipment with ports and slots described by its {@link DeviceModel} (chassis, card, stack,
 * antenna). A device can be tied to network nodes and interfaces, and keeps per-port overrides
 * of its classifications, life-cycle state and operational status, and user names for its slots.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Device.getAll", query = "SELECT o FROM Device o"),
    @NamedQuery(name = "Device.findByName",
            query = "SELECT o FROM Device o WHERE o.name LIKE :name ESCAPE '\\'"),
    @NamedQuery(name = "Device.findByNameIgnoreCase",
            query = "SELECT o FROM Device o WHERE lower(o.name) LIKE lower(:name) ESCAPE '\\'")
})
public abstract class Device extends Equipment implements DetachedDevice {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "device")
    private Set<IfDeviceTie> ifDeviceTies = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<NodeDeviceTie> nodeDeviceTies = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<DeviceSlot> deviceSlots = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<PortClassification> portClassifications = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<PortLifeCycleState> portLifeCycleStates = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<PortOperationalStatus> portOperationalStatuses = new HashSet<>();

    @OneToMany(mappedBy = "device")
    private Set<SharedObjectPortReference> sharedObjectPortReferences = new HashSet<>();

    /**
     * The ties between the ports of this device and network interfaces.
     */
    public Set<IfDeviceTie> getIfDeviceTies() {
        return ifDeviceTies;
    }

    /**
     * A new set of the ties between the given port of this device and network interfaces.
     */
    public Set<IfDeviceTie> getIfDeviceTies(PortDescription portDescription) {
        Set<IfDeviceTie> set = new HashSet<>();
        for (IfDeviceTie tie : ifDeviceTies) {
            if (portDescription != null && portDescription.equals(tie.getPortDescription())) {
                set.add(tie);
            }
        }
        return set;
    }

    /**
     * The ties between this device and network nodes.
     */
    public Set<NodeDeviceTie> getNodeDeviceTies() {
        return nodeDeviceTies;
    }

    /**
     * The nodes this device is tied to, in no particular order.
     */
    public List<Node> getTiedNodes() {
        List<Node> nodes = new ArrayList<>();
        for (NodeDeviceTie tie : nodeDeviceTies) {
            if (tie.getNode() != null && !nodes.contains(tie.getNode())) {
                nodes.add(tie.getNode());
            }
        }
        return nodes;
    }

    public Set<DeviceSlot> getDeviceSlots() {
        return deviceSlots;
    }

    public void addToDeviceSlots(DeviceSlot deviceSlot) {
        deviceSlots.add(deviceSlot);
    }

    public void removeFromDeviceSlots(DeviceSlot deviceSlot) {
        deviceSlots.remove(deviceSlot);
    }

    /**
     * The user data of the given slot of this device, or null when there is none.
     */
    public DeviceSlot getDeviceSlot(SlotDescription slotDescription) {
        for (DeviceSlot slot : deviceSlots) {
            if (slotDescription != null && slotDescription.equals(slot.getSlotDescription())) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The name the user gave the slot, or null when there is none.
     */
    public String getSlotUserDisplayName(SlotDescription slotDescription) {
        DeviceSlot slot = getDeviceSlot(slotDescription);
        return slot == null ? null : slot.getUserDisplayName();
    }

    public Set<PortClassification> getPortClassifications() {
        return portClassifications;
    }

    public void addToPortClassifications(PortClassification portClassification) {
        portClassifications.add(portClassification);
    }

    public void removeFromPortClassifications(PortClassification portClassification) {
        portClassifications.remove(portClassification);
    }

    /**
     * A new set of the classification overrides of the given port; empty when the port follows
     * the device. An override with a null classification marks a port with no classification.
     */
    public Set<PortClassification> getPortClassificationOverrides(PortDescription portDescription) {
        Set<PortClassification> set = new HashSet<>();
        for (PortClassification pc : portClassifications) {
            if (portDescription != null && portDescription.equals(pc.getPortDescription())) {
                set.add(pc);
            }
        }
        return set;
    }

    public Set<PortLifeCycleState> getPortLifeCycleStates() {
        return portLifeCycleStates;
    }

    public void addToPortLifeCycleStates(PortLifeCycleState portLifeCycleState) {
        portLifeCycleStates.add(portLifeCycleState);
    }

    public void removeFromPortLifeCycleStates(PortLifeCycleState portLifeCycleState) {
        portLifeCycleStates.remove(portLifeCycleState);
    }

    /**
     * The life-cycle state override of the given port, or null when the port follows the device.
     */
    public PortLifeCycleState getPortLifeCycleStateOverride(PortDescription portDescription) {
        for (PortLifeCycleState state : portLifeCycleStates) {
            if (portDescription != null && portDescription.equals(state.getPortDescription())) {
                return state;
            }
        }
        return null;
    }

    public Set<PortOperationalStatus> getPortOperationalStatuses() {
        return portOperationalStatuses;
    }

    public void addToPortOperationalStatuses(PortOperationalStatus portOperationalStatus) {
        portOperationalStatuses.add(portOperationalStatus);
    }

    public void removeFromPortOperationalStatuses(PortOperationalStatus portOperationalStatus) {
        portOperationalStatuses.remove(portOperationalStatus);
    }

    /**
     * The operational status override of the given port, or null when the port follows the
     * device.
     */
    public PortOperationalStatus getPortOperationalStatusOverride(PortDescription portDescription) {
        for (PortOperationalStatus status : portOperationalStatuses) {
            if (portDescription != null && portDescription.equals(status.getPortDescription())) {
                return status;
            }
        }
        return null;
    }

    /**
     * The references that outside systems hold on the ports of this device.
     */
    public Set<SharedObjectPortReference> getSharedObjectPortReferences() {
        return sharedObjectPortReferences;
    }

    public void removeFromSharedObjectPortReferences(SharedObjectPortReference reference) {
        sharedObjectPortReferences.remove(reference);
    }

    /**
     * The items placed in this device and the ports of its model.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainees() {
        Set<LifeCycleObject> set = super.getDependentLifeCycleContainees();
        if (getModel() instanceof DeviceModel) {
            for (PortDescription port : ((DeviceModel) getModel()).getPorts()) {
                set.add(new DevicePort(this, port));
            }
        }
        return set;
    }
}
