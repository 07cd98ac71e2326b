/*
 * Stateless EJB that gives container-managed JPA access to SharedObjectVfdItemReference entities:
 * create persists an empty instance, edit merges, find loads by key and findAll runs the getAll
 * named query.
 */
package com.dalvevan.vnd.shared;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SharedObjectVfdItemReferenceFacade implements SharedObjectVfdItemReferenceFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	@Override
	public SharedObjectVfdItemReference create() {
		SharedObjectVfdItemReference  x = new SharedObjectVfdItemReference();
		em.persist(x);
		return x;
	}

	@Override
	public SharedObjectVfdItemReference edit(SharedObjectVfdItemReference reference) {
		// Use the returned managed instance for further changes; the argument is not itself
		// attached by merge.
		return em.merge(reference);
	}

	@Override
	public SharedObjectVfdItemReference find(Object id) {
		return em.find(SharedObjectVfdItemReference.class, id);
	}

	@Override
	public List<SharedObjectVfdItemReference> findAll() {
		Query qry = em.createNamedQuery("SharedObjectVfdItemReference.getAll");
		return qry.getResultList();
	}
}
