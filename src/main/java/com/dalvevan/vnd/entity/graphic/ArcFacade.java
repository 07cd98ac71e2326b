/*
 * Stateless bean giving simple access to Arc entities: create persists a new empty Arc, edit
 * merges a detached one, find loads by primary key and findAll runs the Arc.getAll named query.
 */
package com.dalvevan.vnd.entity.graphic;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class ArcFacade implements ArcFacadeLocal
{
    /* logger for this class */
    private static final Logger log = Logger.getLogger(ArcFacade.class);
    @PersistenceContext
    private EntityManager em;
    
    public ArcFacade()
    {
    }
    
    @Override
    public Arc create()
    {
        Arc arc = new Arc();
        em.persist(arc);
        return arc;
    }
    
    @Override
    public Arc edit(Arc arc)
    {
        return em.merge(arc);
    }
    
    @Override
    public Arc find(Object id)
    {
        // Returns null when no Arc has the given id.
        return em.find(Arc.class, id);
    }
    
    @Override
    public List<Arc> findAll()
    {
        Query qry = em.createNamedQuery("Arc.getAll");
        return qry.getResultList();
    }
    
}
