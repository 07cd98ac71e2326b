/*
 * Stateless bean that creates, finds, merges and lists containment entities through the
 * container-injected EntityManager, returning query results unsorted.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.VfdItemContainment;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class VfdItemContainmentFacade implements VfdItemContainmentFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	public VfdItemContainmentFacade() {
	}

	/**
	 * The new entity is persisted at once, so the caller gets a managed instance whose later
	 * changes are saved with the transaction.
	 */
	public VfdItemContainment create() {
		VfdItemContainment ec;

		ec = new VfdItemContainment();
		em.persist(ec);

		return ec;
	}

	public VfdItemContainment find(Object id) {
		return (VfdItemContainment) em.find(VfdItemContainment.class, id);
	}

	public List<VfdItemContainment> findAll() {
		Query qry;

		qry = em.createNamedQuery("VfdItemContainment.getAll");
		return qry.getResultList();
	}

	public VfdItemContainment edit(VfdItemContainment item) {
		return (VfdItemContainment) em.merge(item);
	}
}
