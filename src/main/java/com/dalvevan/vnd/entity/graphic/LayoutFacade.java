/*
 * Stateless bean giving simple access to Layout entities: create persists a new empty Layout, edit
 * merges a detached one, find loads by id and findAll runs the Layout.getAll named query.
 */
package com.dalvevan.vnd.entity.graphic;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class LayoutFacade implements LayoutFacadeLocal
{
    /* logger for this class */
    private static final Logger log = Logger.getLogger(LayoutFacade.class);
    @PersistenceContext
    private EntityManager em;
    
    public LayoutFacade()
    {
    }
    
    @Override
    public Layout create()
    {
        Layout layout = new Layout();
        em.persist(layout);
        // The returned layout is already managed, so elements added to it later are stored at
        // commit.
        return layout;
    }
    
    @Override
    public Layout edit(Layout layout)
    {
        return em.merge(layout);
    }
    
    @Override
    public Layout find(Object id)
    {
        return em.find(Layout.class, id);
    }
    
    @Override
    public List<Layout> findAll()
    {
        Query qry = em.createNamedQuery("Layout.getAll");
        return qry.getResultList();
    }
    
}
