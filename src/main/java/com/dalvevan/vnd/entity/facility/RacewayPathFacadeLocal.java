/*
 * Local EJB contract implemented by RacewayPathFacade: create, edit and find by key, on top of
 * EntityFacade.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.equipment.RacewayPath;

import javax.ejb.Local;

@Local
public interface RacewayPathFacadeLocal extends EntityFacade {

  public RacewayPath create();

  public RacewayPath edit(RacewayPath item);

  public RacewayPath find(Object id);

}
