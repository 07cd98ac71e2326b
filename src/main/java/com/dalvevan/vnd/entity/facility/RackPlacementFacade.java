/*
 * Stateless bean that persists, finds, lists and merges RackPlacement entities through a
 * container-injected EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.RackPlacement;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class RackPlacementFacade implements RackPlacementFacadeLocal {
    @PersistenceContext
    private EntityManager em;

    @Override
    public RackPlacement create() {
        RackPlacement rackPlacement= new RackPlacement();
        // The placement is persisted empty; RackFacade.insertItem then sets its z, item and rack
        // through the with calls on the returned object.
        em.persist(rackPlacement);
        return rackPlacement;
    }

    @Override
    public RackPlacement find(Object id) {
        return em.find(RackPlacement.class, id);
    }

    @Override
    public List<RackPlacement> findAll() {
        Query qry= em.createNamedQuery("RackPlacement.getAll");
        return qry.getResultList();
    }

    @Override
    public RackPlacement edit(RackPlacement item) {
        // Further changes must go to the returned managed copy, not to the argument.
        return em.merge(item);
    }


}
