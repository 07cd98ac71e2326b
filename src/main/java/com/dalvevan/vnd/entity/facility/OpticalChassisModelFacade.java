/*
 * Stateless EJB handling persistence for OpticalChassisModel entities. Besides create, merge, find
 * and list-all, it searches by name, using the ignoreCase flag to choose between two named queries
 * and capping results when maxItems is positive.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.OpticalChassisModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class OpticalChassisModelFacade implements OpticalChassisModelFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@Override
	public OpticalChassisModel create() {
		OpticalChassisModel chassisModel = new OpticalChassisModel();
		em.persist(chassisModel);
		return chassisModel;
	}

	@Override
	public OpticalChassisModel find(Object id) {
		return (OpticalChassisModel)em.find(OpticalChassisModel.class, id);
	}

	@Override
	public List<OpticalChassisModel> findAll() {
		Query qry = em.createNamedQuery("OpticalChassisModel.getAll");
		return (List<OpticalChassisModel>)qry.getResultList();
	}

	@Override
	public OpticalChassisModel edit(OpticalChassisModel item) {
		return (OpticalChassisModel)em.merge(item);
	}

	@Override
	public List<OpticalChassisModel> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("OpticalChassisModel.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("OpticalChassisModel.findByName");
		}

		// Zero or a negative maxItems leaves the result unlimited.
		if(maxItems > 0) {
			q.setMaxResults(maxItems);
		}

		q.setParameter("name", name);

		@SuppressWarnings("unchecked")
		List<OpticalChassisModel> list = q.getResultList();
		// The list is returned in query order with no in-memory sort.
		return list;
	}
}
