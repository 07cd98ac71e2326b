/*
 * Local EJB view of DeviceCableMatingFacade, extending EntityFacade, with create, edit, find and
 * findAll for DeviceCableMating.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.DeviceCableMating;

import java.util.List;

import javax.ejb.Local;

@Local
public interface DeviceCableMatingFacadeLocal extends EntityFacade
{
    DeviceCableMating create();

    DeviceCableMating edit(DeviceCableMating linkCableTie);

    DeviceCableMating find(Object id);

    List<DeviceCableMating> findAll();

}
