/*
 * Stateless bean that persists BaylineLocation records through a container-injected EntityManager:
 * create persists a new instance, edit merges, find looks up by key and findAll runs a named
 * query.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.placement.BaylineLocation;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

@Stateless
public class BaylineLocationFacade implements BaylineLocationFacadeLocal 
{
    @PersistenceContext
    private EntityManager em;

    @Override
    public BaylineLocation create()
    {
        BaylineLocation pos = new BaylineLocation();
        em.persist(pos);
        return pos;
    }

    @Override
    public BaylineLocation edit(BaylineLocation pos)
    {
        // merge returns the managed instance, so callers must keep using the returned object
        // rather than the argument they passed.
        return em.merge(pos);
    }

    @Override 
    public BaylineLocation find(Object id) 
    {
        return em.find(BaylineLocation.class, id);
    }

    @Override
    public List<BaylineLocation> findAll() 
    {
        Query qry = em.createNamedQuery("BaylineLocation.getAll");
        return qry.getResultList();
    }

}
