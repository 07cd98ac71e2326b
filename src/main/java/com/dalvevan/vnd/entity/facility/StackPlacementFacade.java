/*
 * Persists, finds, lists and merges StackPlacement entities with no sorting or validation;
 * StackFacade.insertItem creates its placements through this bean.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.StackPlacement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class StackPlacementFacade implements StackPlacementFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    public StackPlacementFacade() {
    }

    @Override
    public StackPlacement create() {
        // The placement is persisted empty; callers must fill in height, item and stack
        // afterwards, as insertItem does through its chained with calls.
        StackPlacement ec = new StackPlacement();
        em.persist(ec);
        return ec;
    }

    @Override
    public StackPlacement find(Object id) {
        return em.find(StackPlacement.class, id);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<StackPlacement> findAll() {
        Query qry = em.createNamedQuery("StackPlacement.getAll");
        return qry.getResultList();
    }

    @Override
    public StackPlacement edit(StackPlacement item) {
        return em.merge(item);
    }
}
