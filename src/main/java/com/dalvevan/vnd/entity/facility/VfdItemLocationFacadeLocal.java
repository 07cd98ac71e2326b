/*
 * Local EJB view of the location facade: create, edit, find by id and list all, each typed to
 * VfdItemLocation.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.EntityFacade;
import com.dalvevan.vfd.entity.facility.VfdItemLocation;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdItemLocationFacadeLocal extends EntityFacade {
	public VfdItemLocation create();

	public VfdItemLocation edit(VfdItemLocation location);

	public VfdItemLocation find(Object id);

	public List<VfdItemLocation> findAll();
}
