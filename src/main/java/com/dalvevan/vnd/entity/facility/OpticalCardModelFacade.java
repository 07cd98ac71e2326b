/*
 * Stateless EJB handling persistence for OpticalCardModel entities. Besides create, merge, find
 * and list-all, it searches by name with a case-sensitive or case-insensitive named query and an
 * optional result limit.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.OpticalCardModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class OpticalCardModelFacade implements OpticalCardModelFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@Override
	public OpticalCardModel create() {
		OpticalCardModel cardModel = new OpticalCardModel();
		em.persist(cardModel);
		return cardModel;
	}

	@Override
	public OpticalCardModel find(Object id) {
		return (OpticalCardModel)em.find(OpticalCardModel.class, id);
	}

	@Override
	public List<OpticalCardModel> findAll() {
		Query qry = em.createNamedQuery("OpticalCardModel.getAll");
		return (List<OpticalCardModel>)qry.getResultList();
	}

	@Override
	public OpticalCardModel edit(OpticalCardModel item) {
		return (OpticalCardModel)em.merge(item);
	}

	@Override
	public List<OpticalCardModel> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("OpticalCardModel.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("OpticalCardModel.findByName");
		}

		// Zero or a negative maxItems leaves the result unlimited.
		if(maxItems > 0) {
			q.setMaxResults(maxItems);
		}

		q.setParameter("name", name);

		@SuppressWarnings("unchecked")
		List<OpticalCardModel> list = q.getResultList();
		// The list is returned in query order; unlike the mast searches, it is not sorted in
		// memory.
		return list;
	}
}
