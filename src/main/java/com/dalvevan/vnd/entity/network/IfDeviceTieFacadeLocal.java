/*
 * Local EJB contract for IfDeviceTie persistence: create, merge, find by id and list all. It adds
 * finders by network interface, by device and port, and by all three, each returning a single tie.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.PortDescription;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IfDeviceTieFacadeLocal extends KeyedFacade {

    IfDeviceTie create();

    IfDeviceTie edit(IfDeviceTie ifDeviceTie);

    IfDeviceTie find(Object id);

    List<IfDeviceTie> findAll();

    /**
     * Returns null for a null interface or no match, and the first match when several exist.
     */
    IfDeviceTie findByIf(NetworkInterface networkInterface);

    /**
     * Returns null if either argument is null or nothing matches.
     */
    IfDeviceTie findByDevicePort(Device device, PortDescription port);

    IfDeviceTie findByInterfaceDevicePort(NetworkInterface networkInterface, Device device,
                                          PortDescription port);
}
