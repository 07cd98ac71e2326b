/*
 * Stateless bean that gives CableCableMating entities create, merge, key lookup and list-all
 * operations, each delegating directly to the container-injected EntityManager.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.CableCableMating;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CableCableMatingFacade implements CableCableMatingFacadeLocal 
{
    private static final Logger log = Logger.getLogger(CableCableMatingFacade.class);

    @PersistenceContext
    private EntityManager em;

    public CableCableMating create() 
    {
        CableCableMating x = new CableCableMating();
        // The new entity is persisted before it is returned, so the caller receives a managed
        // instance whose later changes in the transaction are saved.
        em.persist(x);
        return x;
    }

    public CableCableMating edit(CableCableMating linkCableTie) 
    {
        return em.merge(linkCableTie);
    }

    public CableCableMating find(Object id) 
    {
        return em.find(CableCableMating.class, id);
    }

    public List<CableCableMating> findAll() 
    {
        Query qry = em.createNamedQuery("CableCableMating.getAll");
        // Depends on a named query CableCableMating.getAll declared on the entity; the list comes
        // back in that query's order, unsorted here.
        return qry.getResultList();
    }

}
