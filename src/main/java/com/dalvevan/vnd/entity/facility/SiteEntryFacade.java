/*
 * Stateless bean for SiteEntry entities. It mirrors the other facility facades for find, merge,
 * name and plan lookups, with every list result sorted by natural order. The one difference is
 * creation, which asks LifeCycleStateFacadeLocal for the sketch state and stamps it on the new
 * entry before persisting it.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.SiteEntry;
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
public class SiteEntryFacade implements SiteEntryFacadeLocal {

    @PersistenceContext
    private EntityManager em;
    /**
     * Supplies the initial life-cycle state for new entries.
     */
    @EJB
    private LifeCycleStateFacadeLocal lifeCycleStateFacade;

    @Override
    public SiteEntry create() {
        SiteEntry siteEntry = new SiteEntry();
        // The state is set before persist, so the entry is never persisted without a life-cycle
        // state.
        siteEntry.setLifeCycleState(lifeCycleStateFacade.findSketchState());
        em.persist(siteEntry);
        return siteEntry;
    }

    @Override
    public SiteEntry find(Object id) {
        return em.find(SiteEntry.class, id);
    }

    @Override
    public List<SiteEntry> findAll() {
        Query qry = em.createNamedQuery("SiteEntry.getAll");
        List<SiteEntry> SiteEntry = qry.getResultList();
        // Sorted in place by SiteEntry's natural order.
        Collections.sort(SiteEntry);
        return SiteEntry;
    }

    @Override
    public SiteEntry edit(SiteEntry item) {
        return em.merge(item);
    }

    @Override
    public List<SiteEntry> findByName(String name, int maxItems, boolean ignoreCase) {
        Query q;
        if (ignoreCase) {
            // ignoreCase only chooses between the two named queries, and both bind "name".
            q = em.createNamedQuery("SiteEntry.findByNameIgnoreCase");
        } else {
            q = em.createNamedQuery("SiteEntry.findByName");
        }
        // Zero or negative means no limit. A positive limit is applied by the query before
        // sorting.
        if (maxItems > 0) {
            q.setMaxResults(maxItems);
        }
        q.setParameter("name", name);
        List<SiteEntry> SiteEntry = q.getResultList();
        Collections.sort(SiteEntry);
        return SiteEntry;
    }

    @Override
    public List<SiteEntry> findOnPlan(Plan plan, int maxItems) {
        Query qry = em.createNamedQuery("SiteEntry.findOnPlan");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        List<SiteEntry> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }

    @Override
    public List<SiteEntry> findOnPlanByName(Plan plan, String name, int maxItems) {
        // Plan-scoped name search always uses this one named query, with no case option.
        Query qry = em.createNamedQuery("SiteEntry.findOnPlanByNameIC");
        qry.setParameter("plan", plan);
        if (maxItems > 0) {
            qry.setMaxResults(maxItems);
        }
        qry.setParameter("name", name);
        List<SiteEntry> list = qry.getResultList();
        Collections.sort(list);
        return list;
    }
}
