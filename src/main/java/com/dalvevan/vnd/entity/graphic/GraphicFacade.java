/*
 * Stateless bean for merging, loading and listing Graphic entities through the injected
 * EntityManager and the Graphic.getAll named query.
 */
package com.dalvevan.vnd.entity.graphic;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class GraphicFacade implements GraphicFacadeLocal
{
    /* logger for this class */
    private static final Logger log = Logger.getLogger(GraphicFacade.class);
    @PersistenceContext
    private EntityManager em;
    
    public GraphicFacade()
    {
    }
    
    @Override
    public Graphic create()
    {
        // create always throws because Graphic is treated as abstract; new graphics have to be
        // made through the facade of a concrete kind instead.
        throw new UnsupportedOperationException("Graphic is an 'abstract' class, and cannot be created.");
    }
    
    @Override
    public Graphic edit(Graphic graphic)
    {
        return em.merge(graphic);
    }
    
    @Override
    public Graphic find(Object id)
    {
        return em.find(Graphic.class, id);
    }
    
    @Override
    public List<Graphic> findAll()
    {
        Query qry = em.createNamedQuery("Graphic.getAll");
        return qry.getResultList();
    }
    
}
