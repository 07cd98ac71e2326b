/*
 * Stateless EJB that manages FramePlacement entities through a container-injected EntityManager;
 * unlike the other facades it has no name search, only create, id lookup, named-query listing and
 * merge.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.FramePlacement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class FramePlacementFacade implements FramePlacementFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    /**
     * The newly constructed placement is persisted and returned managed, so the caller can fill
     * its fields afterwards within the same transaction.
     */
    @Override
    public FramePlacement create() {
        FramePlacement framePlacement = new FramePlacement();
        em.persist(framePlacement);
        return framePlacement;
    }

    @Override
    public FramePlacement find(Object id) {
        return (FramePlacement) em.find(FramePlacement.class, id);
    }

    @Override
    public List<FramePlacement> findAll() {
        Query qry = em.createNamedQuery("FramePlacement.getAll");
        return qry.getResultList();
    }

    @Override
    public FramePlacement edit(FramePlacement item) {
        return em.merge(item);
    }


}
