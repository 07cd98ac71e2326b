/*
 * Stateless session bean that creates, looks up, merges and queries AdapterModel entities through
 * an injected EntityManager. Unlike the adapter facade, it assigns no life-cycle state on create
 * and never sorts, so lists come back in whatever order the named queries produce.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.AdapterModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class AdapterModelFacade implements AdapterModelFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterModelFacadeLocal#create()
	 */
	@Override
	public AdapterModel create() {
		AdapterModel adapterModel = new AdapterModel();
		// persist makes the empty model managed, so fields set on it later in the same transaction
		// are saved.
		em.persist(adapterModel);
		return adapterModel;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterModelFacadeLocal#find(java.lang.Object)
	 */
	@Override
	public AdapterModel find(Object id) {
		return em.find(AdapterModel.class, id);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterModelFacadeLocal#findAll()
	 */
	@Override
	public List<AdapterModel> findAll() {
		Query qry = em.createNamedQuery("AdapterModel.getAll");
		// Rows are returned unsorted, in the order the named query yields them.
		return qry.getResultList();
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterModelFacadeLocal#edit(com.dalvevan.vfd.entity.model.AdapterModel)
	 */
	@Override
	public AdapterModel edit(AdapterModel item) {
		return em.merge(item);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterModelFacadeLocal#findByName(java.lang.String, int, boolean)
	 */
	@Override
	public List<AdapterModel> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("AdapterModel.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("AdapterModel.findByName");
		}
		// Only a positive maxItems caps the rows; zero or less returns every match of the chosen
		// case-sensitive or case-insensitive query.
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<AdapterModel> list = q.getResultList();
		return list;
	}

}
