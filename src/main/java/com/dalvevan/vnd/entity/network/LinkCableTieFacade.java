/*
 * Persists, merges, finds and lists LinkCableTie entities, and orders a caller's list of ties by
 * sequence number. create persists immediately, so the returned tie is already managed.
 */
package com.dalvevan.vnd.entity.network;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Facade for LinkCableTie entity.
 */
@Stateless
public class LinkCableTieFacade implements LinkCableTieFacadeLocal {
    
    private static final Logger log = Logger.getLogger(LinkCableTieFacade.class);
    
    @PersistenceContext
    private EntityManager em;

    @Override
    public LinkCableTie create() {
        LinkCableTie x = new LinkCableTie();
        em.persist(x);
        return x;
    }

    @Override
    public LinkCableTie edit(LinkCableTie linkCableTie) {
        return em.merge(linkCableTie);
    }

    @Override
    public LinkCableTie find(Object id) {
        return em.find(LinkCableTie.class, id);
    }

    @Override
    public List<LinkCableTie> findAll() {
        Query qry = em.createNamedQuery("LinkCableTie.getAll");
        return qry.getResultList();
    }

    /**
     * Sort LinkCableTie instances by sequence number, in place.
     */
    @Override
    public List<LinkCableTie> sortBySequence(List<LinkCableTie> lcTies) {

        Collections.sort(lcTies, new Comparator<LinkCableTie>() {
            @Override
            public int compare(LinkCableTie lct1, LinkCableTie lct2) {
                // Negative when the first tie has the lower sequence, giving ascending order.
                // Since Collections.sort is stable, ties with equal sequence keep their original
                // relative order.
                return lct1.getSequence() - lct2.getSequence();
            }
        });
        // The same list instance is returned after sorting. An unmodifiable list makes
        // Collections.sort throw UnsupportedOperationException.
        return lcTies;
    }
}
