/*
 * Links a network interface to a device and one of its port descriptions. with() sets all three
 * and registers the tie on the interface and on the device, but the port description gets no such
 * update. The named queries look ties up by interface, by device plus port, or by all three,
 * ordered by id.
 */
package com.dalvevan.vnd.entity.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortDescription;

/**
 * Ties a logical network interface to the physical port (a port description of a device) that
 * realises it.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // findByIf can return several rows for one interface, ordered by id.
    @NamedQuery(name = "IfDeviceTie.getAll", query = "SELECT t FROM IfDeviceTie t"),
    @NamedQuery(name = "IfDeviceTie.findByIf",
            query = "SELECT t FROM IfDeviceTie t WHERE t.networkInterface = :networkInterface ORDER BY t.id"),
    @NamedQuery(name = "IfDeviceTie.findByDevicePort",
            query = "SELECT t FROM IfDeviceTie t WHERE t.device = :device AND t.portDescription = :portDescription ORDER BY t.id"),
    @NamedQuery(name = "IfDeviceTie.findByInterfaceDevicePort",
            query = "SELECT t FROM IfDeviceTie t WHERE t.networkInterface = :networkInterface AND t.device = :device"
                    + " AND t.portDescription = :portDescription ORDER BY t.id")
})
public class IfDeviceTie implements Serializable, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private NetworkInterface networkInterface;

    @Cascade
    @ManyToOne
    private Device device;

    @Cascade
    @ManyToOne
    private PortDescription portDescription;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Every unsaved tie gets the key ("if_device_tie", 0), so keys only tell ties apart once
        // their ids are generated.
        return new Key("if_device_tie", id == null ? 0 : id);
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public Device getDevice() {
        return device;
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    /**
     * Ties the interface to the port of the device and adds the tie to the interface's and the
     * device's ties.
     */
    public IfDeviceTie with(NetworkInterface networkInterface, Device device, PortDescription portDescription) {
        this.networkInterface = networkInterface;
        this.device = device;
        this.portDescription = portDescription;
        // Null arguments are stored but skipped here, so a partly built tie causes no
        // NullPointerException.
        if (networkInterface != null) {
            networkInterface.getIfDeviceTies().add(this);
        }
        if (device != null) {
            device.getIfDeviceTies().add(this);
        }
        return this;
    }
}
