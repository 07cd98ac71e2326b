/*
 * Stateless EJB that creates, edits and looks up PatchPanel entities through the injected
 * EntityManager. Most lookups run named queries that filter by name or by where a panel sits:
 * plan, bayline, rack or frame. New panels get their life-cycle state from the injected
 * LifeCycleStateFacadeLocal before they are persisted. Every list-returning method sorts its
 * results in memory with Collections.sort, after any maxItems cut the database has applied. The
 * two nested-in-plan searches run two queries and share one limit: they first take panels placed
 * directly on the plan, then top up with nested ones.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.Frame;
import com.dalvevan.vfd.entity.equipment.PatchPanel;
import com.dalvevan.vfd.entity.equipment.Rack;
import com.dalvevan.vfd.entity.facility.Bayline;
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
public class PatchPanelFacade implements PatchPanelFacadeLocal {

    @PersistenceContext
    private EntityManager em;

	@EJB
	private LifeCycleStateFacadeLocal lifeCycleStateFacade;

	public PatchPanelFacade() {
    }

	@Override
	public PatchPanel create()
	{
		PatchPanel patchPanel = new PatchPanel();
		// The state is set before persist, so the panel is stored with the sketch state from the
		// start.
		patchPanel.setLifeCycleState(lifeCycleStateFacade.findSketchState());
		em.persist(patchPanel);
		return patchPanel;
	}

    @Override
    public PatchPanel find(Object id)
    {
        return em.find(PatchPanel.class, id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<PatchPanel> findAll() {
    	Query qry = em.createNamedQuery("PatchPanel.getAll");
    	List<PatchPanel> list = qry.getResultList();
    	// Sorts the list from getResultList in place by PatchPanel's natural ordering, replacing
    	// whatever order the query produced.
    	Collections.sort(list);
    	return list;
    }

	@Override
	public PatchPanel edit(PatchPanel item) {
		return em.merge(item);
	}

    @SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
		// Picks the case-sensitive or the case-insensitive named query; both take the same "name"
		// parameter.
		if (ignoreCase) {
	        q = em.createNamedQuery("PatchPanel.findByNameIgnoreCase");
		} else {
	        q = em.createNamedQuery("PatchPanel.findByName");			
		}
        // Zero or negative maxItems means no limit. The limit applies before the in-memory sort,
        // so with maxItems 3 the result is the first three rows the query yields, reordered, not
        // the three lowest panels in sort order.
        if ( maxItems > 0 ) {
            q.setMaxResults(maxItems);
	    }
        q.setParameter("name", name);
        List <PatchPanel> list = q.getResultList();
        Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnBayline(Bayline bayline, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnBayline");
        qry.setParameter("bayline", bayline);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findNestedInPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        List <PatchPanel> patchPanels = qry.getResultList();
        // When the direct query alone fills the limit, the nested query is skipped. Example: with
        // maxItems 10 and 10 direct panels, those 10 are returned sorted.
        if (maxItems > 0 && patchPanels.size() >= maxItems) {
        	Collections.sort(patchPanels);
        	return patchPanels;
        }
        // todo: make sure no infinite nesting hierarchy possible. 
        qry = em.createNamedQuery("PatchPanel.findNestedInPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
        	// The early return above guarantees this is at least 1. Example: maxItems 10 and 4
        	// direct panels cap the nested query at 6, so the total is at most 10.
        	qry.setMaxResults(maxItems - patchPanels.size());
        }
        // Nested results are appended to the list from the first query, and the combined list is
        // then sorted as a whole.
        patchPanels.addAll(qry.getResultList());
    	Collections.sort(patchPanels);
		return patchPanels;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnRack(Rack rack, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnRack");
        qry.setParameter("rack", rack);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnFrame(Frame frame, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnFrame");
        qry.setParameter("frame", frame);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnPlanByName(Plan plan, String name, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnBaylineByName(Bayline bayline, String name, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnBaylineByNameIC");
        qry.setParameter("bayline", bayline);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findNestedInPlanByName(Plan plan, String name, int maxItems) {
        // Follows the same two-step scheme as findNestedInPlan, but both queries also filter by
        // name. Example: maxItems 5 with 2 direct matches caps the nested query at 3.
        Query qry = em.createNamedQuery("PatchPanel.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List <PatchPanel> patchPanels = qry.getResultList();
        if (maxItems > 0 && patchPanels.size() >= maxItems) {
        	Collections.sort(patchPanels);
        	return patchPanels;
        }
        // todo: make sure no infinite nesting hierarchy possible. 
        qry = em.createNamedQuery("PatchPanel.findNestedInPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
        	// This can't reach zero or below, because the check above returns once the direct
        	// matches reach maxItems.
        	qry.setMaxResults(maxItems - patchPanels.size());
        }
        qry.setParameter("name", name);
        patchPanels.addAll(qry.getResultList());
    	Collections.sort(patchPanels);
		return patchPanels;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnRackByName(Rack rack, String name, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnRackByNameIC");
        qry.setParameter("rack", rack);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PatchPanel> findOnFrameByName(Frame frame, String name, int maxItems) {
        Query qry = em.createNamedQuery("PatchPanel.findOnFrameByNameIC");
        qry.setParameter("frame", frame);
        if (maxItems > 0) {
        	qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List <PatchPanel> list = qry.getResultList();
    	Collections.sort(list);
        return list;
	}

}
