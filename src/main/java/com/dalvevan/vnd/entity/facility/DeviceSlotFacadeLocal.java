/*
 * Local EJB contract for creating, merging, finding and deleting DeviceSlot entities, extending
 * KeyedFacade rather than EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.equipment.DeviceSlot;

import javax.ejb.Local;

@Local
public interface DeviceSlotFacadeLocal extends KeyedFacade {

    DeviceSlot create();

    DeviceSlot edit(DeviceSlot deviceSlot);

    DeviceSlot find(Object id);

    void delete(DeviceSlot deviceSlot);
}
