/*
 * Stateless session bean for VfdItemCI entities. It uses the injected EntityManager to persist
 * blank instances, merge changes, load by key and list all records through the VfdItemCI.getAll
 * named query.
 */
package com.dalvevan.project.entity;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class VfdItemCIFacade implements VfdItemCIFacadeLocal {

    @PersistenceContext
    private EntityManager em;

    @Override
    public VfdItemCI create() {
        VfdItemCI x = new VfdItemCI();
        em.persist(x);

        return x;
    }
    
    @Override
    public VfdItemCI edit(VfdItemCI changeImpact) {
        return em.merge(changeImpact);
    }

    /**
     * Returns null when no row has the given key.
     */
    @Override
    public VfdItemCI find(Object id) {
        return em.find(VfdItemCI.class, id);
    }
    
    @Override
    public List<VfdItemCI> findAll() {
        Query qry = em.createNamedQuery("VfdItemCI.getAll");

        return qry.getResultList();
    }
}
