/*
 * Local EJB contract for creating, merging and finding EquipmentPath entities by key.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.EquipmentPath;

import javax.ejb.Local;

@Local
public interface EquipmentPathFacadeLocal extends EntityFacade {

    EquipmentPath create();

    EquipmentPath edit(EquipmentPath item);

    EquipmentPath find(Object id);

}
