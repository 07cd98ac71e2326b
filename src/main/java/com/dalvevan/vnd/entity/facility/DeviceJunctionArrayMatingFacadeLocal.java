/*
 * Local EJB view, extending EntityFacade, through which callers create, merge, find and list
 * DeviceJunctionArrayMating entities without touching the EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.DeviceJunctionArrayMating;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DeviceJunctionArrayMatingFacadeLocal extends EntityFacade
{
    DeviceJunctionArrayMating create();

    DeviceJunctionArrayMating edit(DeviceJunctionArrayMating  linkCableTie);

    DeviceJunctionArrayMating  find(Object id);

    List<DeviceJunctionArrayMating> findAll();

}
