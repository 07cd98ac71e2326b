/*
 * Stateless EJB handling persistence for Mast entities. It uses the injected life-cycle facade so
 * each new mast starts in the sketch state before it is persisted. Every list method runs a named
 * query, optionally caps the row count, and then sorts the results in memory by Mast's natural
 * ordering, so callers get a consistent order whatever the database returns.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Mast;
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
public class MastFacade implements MastFacadeLocal {

	@PersistenceContext
	private EntityManager em;

	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	@Override
	public Mast create() {
		Mast mast = new Mast();
		// The state is set before persist so the first insert already carries it.
		mast.setLifeCycleState(lifeCycleStateFacade.findSketchState());
		em.persist(mast);
		return mast;
	}

	@Override
	public Mast find(Object id) {
		return (Mast)em.find(Mast.class, id);
	}

	@Override
	public List<Mast> findAll() {
		Query qry = em.createNamedQuery("Mast.getAll");
		
		List<Mast> masts = qry.getResultList();
		// In-memory sort using Mast's compareTo, which overrides whatever order the named query
		// produced.
		Collections.sort(masts);
		
		return masts;
	}

	@Override
	public Mast edit(Mast item) {
		return (Mast)em.merge(item);
	}

	@Override
	public List<Mast> findByName(String name, int maxItems, boolean ignoreCase) {
		Query q;
		if (ignoreCase) {
			q = em.createNamedQuery("Mast.findByNameIgnoreCase");
		} else {
			q = em.createNamedQuery("Mast.findByName");
		}

		// Zero or a negative value means no limit. The cap is applied by the query before the
		// sort, so with maxItems 10 the caller gets the first 10 rows in query order, sorted
		// afterwards.
		if(maxItems > 0) {
			q.setMaxResults(maxItems);
		}

		q.setParameter("name", name);

		@SuppressWarnings("unchecked")
		List<Mast> masts = q.getResultList();
		Collections.sort(masts);
		
		return masts;
	}
	
	@Override
	public List<Mast> findOnPlan(Plan plan, int maxItems) {
		Query qry = em.createNamedQuery("Mast.findOnPlan");

		qry.setParameter("plan", plan);
		
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}

		@SuppressWarnings("unchecked")
		List<Mast> masts = qry.getResultList();
		Collections.sort(masts);
		
		return masts;
	}
	
	@Override
	public List<Mast> findOnPlanByName(Plan plan, String name, int maxItems) {
		// This method always uses the ignore-case query; there is no flag to choose case-sensitive
		// matching.
		Query qry = em.createNamedQuery("Mast.findOnPlanByNameIC");

		qry.setParameter("plan", plan);
		
		if (maxItems > 0) {
			qry.setMaxResults(maxItems);
		}
		
		qry.setParameter("name", name);
		
		@SuppressWarnings("unchecked")
		List<Mast> masts = qry.getResultList();
		Collections.sort(masts);
		
		return masts;
	}
}
