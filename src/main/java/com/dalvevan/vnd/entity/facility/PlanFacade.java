/*
 * Stateless EJB that creates, edits and finds Plan entities. It lists plans through named queries:
 * all plans, unplaced ones, by name, and those on a FacilityMap, optionally filtered by name.
 * Every list is sorted in memory by Plan's natural order, after any maxItems limit the query
 * applies. It also answers a deletion-planning callback for a member's placement, and always
 * returns the same NULLIFY result.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.vfd.entity.facility.FacilityMap;
import com.dalvevan.vfd.entity.facility.Plan;
import com.dalvevan.vfd.entity.facility.VfdItem;
import com.dalvevan.vfd.entity.placement.VfdItemPlacement;
import com.dalvevan.vnd.vinny.DeletionPlanContext;
import com.dalvevan.vnd.vinny.SpecialTriggerResult;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class PlanFacade implements PlanFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    public PlanFacade() {
    }

    @Override
    public Plan create() {
        Plan plan = new Plan();
        em.persist(plan);
        return plan;
    }

    @Override
	public Plan edit(Plan plan) {
		return em.merge(plan);
	}

	/**
     * Locate instance by primary key.
     *
     * @param id corresponds to plan.id 
     */
    @Override
    public Plan find(Object id)
    {
        return em.find(Plan.class, id);
    }

	@SuppressWarnings("unchecked")
	@Override
	public List<Plan> findAll() {
		Query qry = em.createNamedQuery("Plan.getAll");
		List <Plan> plans = qry.getResultList();
    	// Sorts the returned list in place, so callers get Plan's natural order rather than the
    	// query's.
    	Collections.sort(plans);
		return plans;

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Plan> findAllUnplaced() {
		Query qry = em.createNamedQuery("Plan.getAllUnplaced");
		List <Plan> plans = qry.getResultList();
    	Collections.sort(plans);
		return plans;

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Plan> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
		if (ignoreCase) {
	        q = em.createNamedQuery("Plan.findByNameIgnoreCase");
		} else {
	        q = em.createNamedQuery("Plan.findByName");			
		}
        // Zero or less means no limit. A positive limit is applied by the database before the
        // sort, so the returned plans are the first maxItems rows in query order, then reordered.
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
	    }
        q.setParameter("name", name);
        List <Plan> plans = q.getResultList();
    	Collections.sort(plans);
        return plans;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Plan> findOnMap(FacilityMap map, int maxItems) {
        Query qry = em.createNamedQuery("Plan.findOnMap");
        qry.setParameter("map", map);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        List <Plan> plans = qry.getResultList();
    	Collections.sort(plans);
        return plans;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Plan> findOnMapByName(FacilityMap map, String name, int maxItems) {
        // There is no ignoreCase flag here; this method always uses this single named query.
        Query qry = em.createNamedQuery("Plan.findOnMapByNameIC");
        qry.setParameter("map", map);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List <Plan> plans = qry.getResultList();
    	Collections.sort(plans);
        return plans;
	}

	@Override
	public  SpecialTriggerResult reverseCascadeOnItemPlacement(DeletionPlanContext context, VfdItem member,
			VfdItemPlacement doomedPlacement) {
		// Ignores context, member and doomedPlacement. It returns NULLIFY with a null second value
		// on every call.
		return new SpecialTriggerResult(CascadeBehaviorEnum.NULLIFY,null);		
	}


}
