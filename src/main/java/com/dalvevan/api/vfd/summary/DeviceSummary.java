package com.dalvevan.api.vfd.summary;

import java.io.Serializable;
import java.util.List;

import com.dalvevan.api.vfd.dto.equipment.DetachedDevice;
import com.dalvevan.api.vfd.dto.model.DetachedDeviceModel;

/**
 * Summary of a device and its model, with its ports and its slots (and the cards in them) when
 * the device is expanded.
 */
public abstract class DeviceSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedDevice device;

    private final DetachedDeviceModel model;

    private List<PortSummary> ports;

    private List<SlotSummary> slots;

    protected DeviceSummary(DetachedDevice device, DetachedDeviceModel model) {
        this.device = device;
        this.model = model;
    }

    public DetachedDevice getDevice() {
        return device;
    }

    public DetachedDeviceModel getModel() {
        return model;
    }

    public List<PortSummary> getPorts() {
        return ports;
    }

    public void setPorts(List<PortSummary> ports) {
        this.ports = ports;
    }

    /**
     * Whether the summary lists any port.
     */
    public boolean getHasPorts() {
        return ports != null && !ports.isEmpty();
    }

    public List<SlotSummary> getSlots() {
        return slots;
    }

    public void setSlots(List<SlotSummary> slots) {
        this.slots = slots;
    }

    /**
     * Whether the summary lists any slot.
     */
    public boolean getHasSlots() {
        return slots != null && !slots.isEmpty();
    }
}
