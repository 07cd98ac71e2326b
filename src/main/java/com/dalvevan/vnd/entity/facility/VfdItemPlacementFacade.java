/*
 * Stateless bean for placements, the links between items and containers; it merges, finds and
 * lists them, refuses to create them directly, and finds a placement either by walking an item's
 * placements in memory or by querying on a container.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.VfdContainer;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class VfdItemPlacementFacade implements VfdItemPlacementFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	public VfdItemPlacementFacade() {
	}

	public VfdItemPlacement create() {
		throw new UnsupportedOperationException("VfdItemPlacement is an abstract class, and cannot be created.");
	}

	public VfdItemPlacement edit(VfdItemPlacement si) {
		return (VfdItemPlacement) em.merge(si);
	}

	public VfdItemPlacement find(Object id) {
		return (VfdItemPlacement) em.find(VfdItemPlacement.class, id);
	}

	public List<VfdItemPlacement> findAll() {
		Query qry;

		qry = em.createNamedQuery("VfdItemPlacement.getAll");
        return qry.getResultList();
	}

	@Override
	public VfdItemPlacement findByContainer(VfdItem item, VfdContainer container) {
		for (VfdItemPlacement p : item.getContainers()) {
			// Compares by reference, which holds within one persistence context since it keeps one
			// instance per entity id; a container loaded in another context would not match. The
			// first hit is returned, or null if none.
			if (p.getContainer() == container) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Runs the container query with the container entity bound as parameter; results are unsorted.
	 */
	public List<VfdItemPlacement> findVfdItemsWithContainer(VfdContainer container) {
        List<VfdItemPlacement> itemPlacements = (List<VfdItemPlacement>) em.createNamedQuery("VfdItemPlacement.findByContainer").setParameter("container", container).getResultList();
        return itemPlacements;
	}

}
