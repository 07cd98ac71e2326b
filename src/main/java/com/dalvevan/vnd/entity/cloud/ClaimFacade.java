/*
 * Stateless bean that creates, merges, finds and lists Claim entities through a container-injected
 * EntityManager.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Defines the API for operating on Claim entities.
 *
 */

@Stateless
public class ClaimFacade implements ClaimFacadeLocal
{
	private static final Logger log = Logger.getLogger(ClaimFacade.class);
	
    @PersistenceContext
    private EntityManager em;

    @Override
    public Claim create() 
    {
        Claim x = new Claim();
        // Persisting at once makes the returned Claim managed, so changes made to it inside the
        // caller's transaction are saved without another call.
        em.persist(x);
        return x;
    }

    @Override
    public Claim edit(Claim claim) 
    {
        // merge returns a managed instance. Callers should keep using the returned object, not the
        // argument.
        return em.merge(claim);
    }

    @Override
    public Claim find(Object id) 
    {
        return em.find(Claim.class, id);
    }

    @Override
    public List<Claim> findAll() 
    {
		// The named query must exist in the persistence unit, otherwise createNamedQuery throws
		// IllegalArgumentException.
		Query qry = em.createNamedQuery("Claim.getAll");
		return qry.getResultList();
    }
}
