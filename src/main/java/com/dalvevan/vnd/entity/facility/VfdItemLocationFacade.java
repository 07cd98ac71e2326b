/*
 * Stateless bean for item locations: create persists a new location at once, edit merges a
 * detached copy back, and find and findAll read by id or through a named query, unsorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.VfdItemLocation;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class VfdItemLocationFacade implements VfdItemLocationFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	public VfdItemLocationFacade() {
	}

	public VfdItemLocation create() {
		VfdItemLocation location;

		location = new VfdItemLocation();
		em.persist(location);

		return location;
	}

	/**
	 * merge returns the managed instance, so callers should keep working with the returned object
	 * rather than the one passed in.
	 */
	public VfdItemLocation edit(VfdItemLocation location) {
		return (VfdItemLocation) em.merge(location);
	}

	public VfdItemLocation find(Object id) {
		return (VfdItemLocation) em.find(VfdItemLocation.class, id);
	}

	public List<VfdItemLocation> findAll() {
		Query qry;

		qry = em.createNamedQuery("VfdItemLocation.getAll");
		return qry.getResultList();
	}
}
