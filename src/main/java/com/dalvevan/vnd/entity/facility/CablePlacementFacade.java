/*
 * Stateless EJB for CablePlacement entities. create persists a blank placement, edit merges a
 * detached one and returns the managed copy, find looks up by primary key, and findAll runs the
 * entity's getAll named query.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.CablePlacement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class CablePlacementFacade implements CablePlacementFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    @Override
    public CablePlacement create() {
        CablePlacement cp = new CablePlacement();
        em.persist(cp);
        return cp;
    }

    @Override
    public CablePlacement edit(CablePlacement item) {
        return em.merge(item);
    }

    @Override
    public CablePlacement find(Object id) {
        return em.find(CablePlacement.class, id);
    }

    @Override
    public List<CablePlacement> findAll() {
        Query qry = em.createNamedQuery("CablePlacement.getAll");
        return qry.getResultList();
    }
    
}
