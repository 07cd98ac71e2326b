/*
 * Persists and looks up SitePlanTie rows, which link a Site to a Plan. The three lookup methods
 * follow one pattern: run a named query with the site, the plan or both bound, return the first
 * row if any, and otherwise log a warning and return null. create, edit, find and findAll map
 * directly onto EntityManager calls and named queries.
 */
package com.dalvevan.vnd.entity.network;

import com.dalvevan.vfd.entity.facility.Plan;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class SitePlanTieFacade implements SitePlanTieFacadeLocal {
    private static final Logger log = Logger.getLogger(SitePlanTieFacade.class);
    @PersistenceContext
    private EntityManager em;

    @Override
    public SitePlanTie create() {
        SitePlanTie x = new SitePlanTie();
        em.persist(x);
        return x;
    }

    @Override
    public SitePlanTie edit(SitePlanTie sitePlanTie) {
        return em.merge(sitePlanTie);
    }

    @Override
    public SitePlanTie find(Object id) {
        return em.find(SitePlanTie.class, id);
    }

    @Override
    public List<SitePlanTie> findAll() {
        Query qry = em.createNamedQuery("SitePlanTie.getAll");
        return qry.getResultList();
    }
    
    @Override
    public SitePlanTie findBySite(Site site) {
        
        // Stays null unless the query returns at least one row, which is how callers learn that no
        // tie exists.
        SitePlanTie tie = null;
        
        Query qry = em.createNamedQuery("SitePlanTie.findBySite");
        qry.setParameter("site", site);
        List<SitePlanTie> ties = qry.getResultList();
                
        if (ties != null && ties.size() > 0) {
            // With several ties for the same site only the first row is returned, and no ordering
            // is applied here.
            tie = ties.get(0);
        } else {
            log.warn("no site plan ties found for " + site);
        }
        
        return tie;
    }

    @Override
    public SitePlanTie findByPlan(Plan plan) {
        
        SitePlanTie tie = null;
        
        Query qry = em.createNamedQuery("SitePlanTie.findByPlan");
        qry.setParameter("plan", plan);
        List<SitePlanTie> ties = qry.getResultList();
                
        if (ties != null && ties.size() > 0) {
            // As with the site lookup, a plan linked to several sites yields just the first tie.
            tie = ties.get(0);
        } else {
            log.warn("no site plan ties found for " + plan);
        }
        
        return tie;
    }
    
    @Override
    public SitePlanTie findBySitePlan(Site site, Plan plan) {
        
        SitePlanTie tie = null;
        
        Query qry = em.createNamedQuery("SitePlanTie.findBySitePlan");
        qry.setParameter("site", site);
        qry.setParameter("plan", plan);
        List<SitePlanTie> ties = qry.getResultList();
                
        // Both site and plan are bound, so a row is returned only for that exact pairing.
        if (ties != null && ties.size() > 0) {
            tie = ties.get(0);
        } else {
            log.warn("no site plan ties found for " + site + plan);
        }
        
        return tie;
    }

}
