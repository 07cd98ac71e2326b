/*
 * Stateless bean that gives CableJunctionArrayMating entities create, merge, key lookup and
 * list-all operations, each delegating directly to the container-injected EntityManager with no
 * added logic.
 */
package com.dalvevan.vnd.entity.facility;

import com.dalvevan.vfd.entity.equipment.CableJunctionArrayMating;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class CableJunctionArrayMatingFacade implements CableJunctionArrayMatingFacadeLocal 
{
    private static final Logger log = Logger.getLogger(CableJunctionArrayMatingFacade.class);

    @PersistenceContext
    private EntityManager em;

    public CableJunctionArrayMating create() 
    {
        CableJunctionArrayMating x = new CableJunctionArrayMating();
        // Persisted at once, so the returned instance is managed and later changes in the same
        // transaction are written.
        em.persist(x);
        return x;
    }

    public CableJunctionArrayMating edit(CableJunctionArrayMating linkCableTie) 
    {
        return em.merge(linkCableTie);
    }

    public CableJunctionArrayMating find(Object id) 
    {
        // Returns null when no row has this key.
        return em.find(CableJunctionArrayMating.class, id);
    }

    public List<CableJunctionArrayMating> findAll() 
    {
        Query qry = em.createNamedQuery("CableJunctionArrayMating.getAll");
        // Depends on a named query CableJunctionArrayMating.getAll declared on the entity; results
        // are returned unsorted.
        return qry.getResultList();
    }

}
