/*
 * Stateless session bean that creates, looks up, merges and queries Adapter entities through a
 * container-injected EntityManager. A new adapter gets its life-cycle state from the injected
 * LifeCycleStateFacadeLocal before it is persisted. Each list method runs a named JPA query and
 * applies maxItems as a row cap only when it is positive. It then sorts the returned rows in
 * memory by Adapter's natural ordering, so the cap picks rows in query order and the sort reorders
 * only those rows.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Adapter;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleStateFacadeLocal;

import java.util.Collections;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class AdapterFacade implements AdapterFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#create()
	 */
	@Override
	public Adapter create() {
		Adapter adapter = new Adapter();
		// The state is set before persist, so the adapter is stored with it from its first insert.
		adapter.setLifeCycleState(lifeCycleStateFacade.findSketchState());
		em.persist(adapter);
		return adapter;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#find(java.lang.Object)
	 */
	@Override
	public Adapter find(Object id) {
		return em.find(Adapter.class, id);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#findAll()
	 */
	@Override
	public List<Adapter> findAll() {
		Query qry = em.createNamedQuery("Adapter.getAll");
		List<Adapter> list = qry.getResultList();
		// Collections.sort relies on Adapter being Comparable and on the query returning a
		// modifiable list.
		Collections.sort(list);
		return list;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#edit(com.dalvevan.vfd.entity.equipment.Adapter)
	 */
	@Override
	public Adapter edit(Adapter item) {
		// merge returns the managed instance, and callers should keep using the returned object
		// rather than the argument.
		return em.merge(item);
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#findByName(java.lang.String, int, boolean)
	 */
	@Override
	public List<Adapter> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Adapter.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Adapter.findByName");
		}
		// A maxItems of zero or less leaves the query uncapped, so every match is returned.
		if (maxItems > 0) {
			q.setMaxResults(maxItems);
		}
		q.setParameter("name", name);
		List<Adapter> list = q.getResultList();
		Collections.sort(list);
		return list;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#findOnPlan(com.dalvevan.vfd.entity.facility.Plan, int)
	 */
	@Override
	public List<Adapter> findOnPlan(Plan plan, int maxItems) {
		Query qry = em.createNamedQuery("Adapter.findOnPlan");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		List<Adapter> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

	/* (non-Javadoc)
	 * @see com.dalvevan.vnd.entity.facility.AdapterFacadeLocal#findOnPlanByName(com.dalvevan.vfd.entity.facility.Plan, java.lang.String, int)
	 */
	@Override
	public List<Adapter> findOnPlanByName(Plan plan, String name, int maxItems) {
		// There is no case flag here: the name match always uses the IC named query.
		Query qry = em.createNamedQuery("Adapter.findOnPlanByNameIC");
		qry.setParameter("plan", plan);
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		qry.setParameter("name", name);
		List<Adapter> list = qry.getResultList();
		Collections.sort(list);
		return list;
	}

}
