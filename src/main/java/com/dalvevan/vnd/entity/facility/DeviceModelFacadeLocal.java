/*
 * Local EJB contract for creating, merging, looking up and name-searching DeviceModel entities,
 * with an optional result cap and a choice of case-insensitive matching.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.model.DeviceModel;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DeviceModelFacadeLocal extends EntityFacade {

    DeviceModel create();

    DeviceModel edit(DeviceModel item);

    DeviceModel find(Object id);

    List<DeviceModel> findAll();

    List<DeviceModel> findByName(String name, int maxItems, boolean ignoreCase);

}
