/*
 * Stateless bean that creates, merges, finds and lists ClaimItem entities through a
 * container-injected EntityManager.
 */
package com.dalvevan.vnd.entity.cloud;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Defines the API for operating on ClaimItem entities.
 *
 */

@Stateless
public class ClaimItemFacade implements ClaimItemFacadeLocal
{
	private static final Logger log = Logger.getLogger(ClaimItemFacade.class);
	
    @PersistenceContext
    private EntityManager em;

    @Override
    public ClaimItem create() 
    {
        ClaimItem x = new ClaimItem();
        // The new ClaimItem is persisted before it is returned, so it is already managed and later
        // changes in the same transaction reach the database.
        em.persist(x);
        return x;
    }

    @Override
    public ClaimItem edit(ClaimItem claimItem) 
    {
        // Callers must continue with the merged result; the passed object stays detached.
        return em.merge(claimItem);
    }

    @Override
    public ClaimItem find(Object id) 
    {
        return em.find(ClaimItem.class, id);
    }

    @Override
    public List<ClaimItem> findAll() 
    {
		// Throws IllegalArgumentException if no query named ClaimItem.getAll is defined in the
		// persistence unit.
		Query qry = em.createNamedQuery("ClaimItem.getAll");
		return qry.getResultList();
    }
}
