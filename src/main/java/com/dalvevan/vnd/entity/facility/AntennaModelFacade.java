/*
 * Stateless session bean that creates, looks up, merges and queries AntennaModel entities through
 * an injected EntityManager. It sets no life-cycle state and does not sort, so lists keep the
 * order the named queries return.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.AntennaModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class AntennaModelFacade implements AntennaModelFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AntennaModelFacadeLocal#create()
	 */
	@Override
	public AntennaModel create() {
		AntennaModel antennaModel = new AntennaModel();
		// persist makes the new, empty model managed, so fields set on it later in the same
		// transaction are saved.
		em.persist(antennaModel);
		return antennaModel;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AntennaModelFacadeLocal#find(java.lang.Object)
	 */
	@Override
	public AntennaModel find(Object id) {
		return em.find(AntennaModel.class, id);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AntennaModelFacadeLocal#findAll()
	 */
	@Override
	public List<AntennaModel> findAll() {
		Query qry = em.createNamedQuery("AntennaModel.getAll");
		// The result is unsorted: rows come back in named-query order.
		return qry.getResultList();
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AntennaModelFacadeLocal#edit(com.dalvevan.vfd.entity.model.AntennaModel)
	 */
	@Override
	public AntennaModel edit(AntennaModel item) {
		return em.merge(item);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AntennaModelFacadeLocal#findByName(java.lang.String, int, boolean)
	 */
	@Override
	public List<AntennaModel> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("AntennaModel.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("AntennaModel.findByName");
		}
		// Only a positive maxItems caps the rows; zero or less returns every match of the chosen
		// query.
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<AntennaModel> list = q.getResultList();
		return list;
	}

}
