/*
 * Stateless EJB that gives container-managed JPA access to SharedObjectPortReference entities,
 * with the same create, merge, find and named-query findAll pattern as the other reference
 * facades.
 */
package com.dalvevan.vnd.shared;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SharedObjectPortReferenceFacade implements SharedObjectPortReferenceFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	@Override
	public SharedObjectPortReference create() {
		SharedObjectPortReference  x = new SharedObjectPortReference();
		em.persist(x);
		return x;
	}

	@Override
	public SharedObjectPortReference edit(SharedObjectPortReference reference) {
		return em.merge(reference);
	}

	@Override
	public SharedObjectPortReference find(Object id) {
		return em.find(SharedObjectPortReference.class, id);
	}

	@Override
	public List<SharedObjectPortReference> findAll() {
		Query qry = em.createNamedQuery("SharedObjectPortReference.getAll");
		// createNamedQuery throws IllegalArgumentException if no query with this name is declared
		// in the persistence unit.
		return qry.getResultList();
	}
}
