/*
 * Base entity for device models, holding their port and slot descriptions and their heat and power
 * figures; subclasses add their own fields. The port and slot sets are the inverse side of
 * relations owned by each description's deviceModel field, so the counts come from the sets as
 * loaded.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedDeviceModel;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

/**
 * The library model of a device (chassis, card, antenna, stack): its slots, its ports and its
 * power figures.
 */
@Entity
@NamedQueries({
    // These named queries return rows of every device subclass.
    @NamedQuery(name = "DeviceModel.getAll", query = "SELECT m FROM DeviceModel m"),
    @NamedQuery(name = "DeviceModel.findByName", query = "SELECT m FROM DeviceModel m WHERE m.name = :name"),
    @NamedQuery(name = "DeviceModel.findByNameIgnoreCase", query = "SELECT m FROM DeviceModel m WHERE lower(m.name) = lower(:name)")
})
public abstract class DeviceModel extends VfdModel implements DetachedDeviceModel {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "deviceModel")
    private Set<PortDescription> ports = new HashSet<>();

    @OneToMany(mappedBy = "deviceModel")
    private Set<SlotDescription> slots = new HashSet<>();

    private double heatLoad;

    private double powerConsumption;

    public Set<PortDescription> getPorts() {
        return ports;
    }

    public Set<SlotDescription> getSlots() {
        return slots;
    }

    // Only updates the in-memory set; the slot's own deviceModel field decides what is stored.
    public void addToSlots(SlotDescription slot) {
        slots.add(slot);
    }

    // Gives the size of the port set, loading it if needed; 0 when no ports are described.
    public int getPortCount() {
        return ports.size();
    }

    public int getSlotCount() {
        return slots.size();
    }

    public double getHeatLoad() {
        return heatLoad;
    }

    public void setHeatLoad(double heatLoad) {
        this.heatLoad = heatLoad;
    }

    public double getPowerConsumption() {
        return powerConsumption;
    }

    public void setPowerConsumption(double powerConsumption) {
        this.powerConsumption = powerConsumption;
    }
}
