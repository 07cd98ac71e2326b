/*
 * Gives EJB callers lookup, merge and name search over container entities through one injected
 * EntityManager; create always throws, and the lists from findAll and findByName are sorted in
 * memory by the entity's natural ordering after the query runs.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.facility.VfdContainer;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class VfdContainerFacade implements VfdContainerFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	/**
	 * Always throws, so containers have to come from a facade for a concrete subtype.
	 */
	public VfdContainer create() {
		throw new UnsupportedOperationException("VfdContainer is an abstract class, and cannot be created.");
	}

	public VfdContainer edit(VfdContainer c) {
		return (VfdContainer) em.merge(c);
	}

	public VfdContainer find(Object id) {
		return (VfdContainer) em.find(VfdContainer.class, id);
	}

	public List<VfdContainer> findAll() {
		Query qry = em.createNamedQuery("VfdContainer.getAll");

		List<VfdContainer> list;
		list = (List<VfdContainer>) qry.getResultList();
		Collections.sort(list);
		return list;
	}

	public List<VfdContainer> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("VfdContainer.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("VfdContainer.findByName");
		}
		// A maxItems of zero or less leaves the result unlimited; a positive cap is applied by the
		// query before the sort, so it picks rows in the query's own order.
		if (maxItems > 0)
			q.setMaxResults(maxItems);
		q.setParameter("name", name);
		List<VfdContainer> list = q.getResultList();
		Collections.sort(list);
		return list;
	}
}
