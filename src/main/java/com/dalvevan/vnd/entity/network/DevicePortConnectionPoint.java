/*
 * Adds a device to a connection point. The two with() overloads are independent: one places the
 * point on a sublink, the other names the device and its port connector, so a complete point needs
 * both calls.
 */
package com.dalvevan.vnd.entity.network;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedDevicePortConnectionPoint;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortConnector;

/**
 * A connection point on a port connector of a device.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "DevicePortConnectionPoint.getAll", query = "SELECT c FROM DevicePortConnectionPoint c")
})
public class DevicePortConnectionPoint extends ConnectionPoint implements DetachedDevicePortConnectionPoint {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Places the point on the sublink at the given order.
     */
    public DevicePortConnectionPoint with(Sublink sublink, int orderInSublink) {
        place(sublink, orderInSublink);
        return this;
    }

    public DevicePortConnectionPoint with(Device device, PortConnector connector) {
        this.device = device;
        // The connector is kept in the shared superclass field, so a PortConnector is stored as a
        // plain Connector.
        setConnector(connector);
        return this;
    }
}
