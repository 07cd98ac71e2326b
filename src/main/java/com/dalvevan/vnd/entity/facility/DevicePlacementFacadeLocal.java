/*
 * Local EJB contract for DevicePlacement persistence: create, merge, lookup by key, full listing,
 * and a lookup of the placement tying a given device to a given slot.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vfd.entity.model.SlotDescription;
import com.dalvevan.vfd.entity.placement.DevicePlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DevicePlacementFacadeLocal extends EntityFacade {

    DevicePlacement create();

    DevicePlacement edit(DevicePlacement item);

    DevicePlacement find(Object id);

    List<DevicePlacement> findAll();

    /**
     * The implementation returns null when the device has no placement in that slot.
     */
    DevicePlacement findByDeviceAndSlot(Device device, SlotDescription slot);
}
