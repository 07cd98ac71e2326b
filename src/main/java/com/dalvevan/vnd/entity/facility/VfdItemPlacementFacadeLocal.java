/*
 * Local EJB contract for placements, adding to create, edit and find a lookup of one item's
 * placement in a given container and a list of all placements in a container.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.KeyedFacade;
import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.List;

import javax.ejb.Local;

@Local
public interface VfdItemPlacementFacadeLocal extends KeyedFacade {
	public VfdItemPlacement create();

	public VfdItemPlacement edit(VfdItemPlacement si);

	public VfdItemPlacement find(Object id);

    public List<VfdItemPlacement> findAll();

	public VfdItemPlacement findByContainer(VfdItem item, VfdContainer container);

    public List<VfdItemPlacement> findVfdItemsWithContainer(VfdContainer container);
}
