/*
 * Stateless EJB for RacewayModel entities: create, key lookup, merge, listing and a name search
 * whose named query is chosen by the ignoreCase flag. Unlike RacewayFacade, it returns results in
 * query order without sorting.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.model.RacewayModel;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class RacewayModelFacade implements RacewayModelFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@Override
	public RacewayModel create() {
		final RacewayModel ec = new RacewayModel();
		// The new model is persisted empty; callers fill it in while it is still managed.
		this.em.persist(ec);
		return ec;
	}

	@Override
	public RacewayModel find(final Object id) {
		return (RacewayModel) this.em.find(RacewayModel.class, id);
	}

	@Override
	public List<RacewayModel> findAll() {
		final Query qry = this.em.createNamedQuery("RacewayModel.getAll");
		return qry.getResultList();
	}

	@Override
	public RacewayModel edit(final RacewayModel item) {
		return this.em.merge(item);
	}

	@Override
	public List<RacewayModel> findByName(final String name, final int maxItems, final boolean ignoreCase) {

		Query q;
		if (ignoreCase) {
			q = this.em.createNamedQuery("RacewayModel.findByNameIgnoreCase");
		} else {
			q = this.em.createNamedQuery("RacewayModel.findByName");
		}

		// A maxItems of 0 or less leaves the search unlimited; a value of 10 returns at most ten
		// rows.
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}

		q.setParameter("name", name);
		final List<RacewayModel> list = q.getResultList();
		return list;
	}
}
