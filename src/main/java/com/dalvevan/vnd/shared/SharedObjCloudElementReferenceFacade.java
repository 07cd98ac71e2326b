/*
 * Stateless EJB that gives container-managed JPA access to SharedObjCloudElementReference
 * entities. create persists a new empty instance, edit merges a changed one, find loads one by key
 * and findAll runs the entity's getAll named query.
 */
package com.dalvevan.vnd.shared;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class SharedObjCloudElementReferenceFacade implements SharedObjCloudElementReferenceFacadeLocal {
	@PersistenceContext
	private EntityManager em;

	@Override
	public SharedObjCloudElementReference create() {
		SharedObjCloudElementReference  x = new SharedObjCloudElementReference();
		em.persist(x);
		return x;
	}

	@Override
	public SharedObjCloudElementReference edit(SharedObjCloudElementReference reference) {
		// merge returns the managed copy, so callers must keep using the returned object rather
		// than the argument.
		return em.merge(reference);
	}

	@Override
	public SharedObjCloudElementReference find(Object id) {
		return em.find(SharedObjCloudElementReference.class, id);
	}

	@Override
	public List<SharedObjCloudElementReference> findAll() {
		Query qry = em.createNamedQuery("SharedObjCloudElementReference.getAll");
		return qry.getResultList();
	}
}
