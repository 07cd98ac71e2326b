/*
 * Local EJB contract for DevicePortConnectionPoint persistence: creation, merge, lookup by id,
 * listing all, and deletion by id.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DevicePortConnectionPointFacadeLocal extends KeyedFacade {
    DevicePortConnectionPoint create();
    DevicePortConnectionPoint edit(DevicePortConnectionPoint item);
    DevicePortConnectionPoint find(Object id);
    List<DevicePortConnectionPoint> findAll();
    void deleteDevicePortConnectionPoint(Object id);

}
