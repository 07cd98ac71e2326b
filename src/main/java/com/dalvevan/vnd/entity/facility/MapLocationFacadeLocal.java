/*
 * Local EJB view of the MapLocation facade, typed to the EntityFacade contract.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.placement.MapLocation;

import java.util.List;

import javax.ejb.Local;

@Local
public interface MapLocationFacadeLocal extends EntityFacade {

	MapLocation create();
	MapLocation edit(MapLocation e);
	MapLocation find(Object locationId);
	List<MapLocation> findAll();
}
