/*
 * Stateless EJB giving create, merge, lookup by id and list-all access to Bandwidth entities
 * through an injected JPA EntityManager. The full list is loaded by the Bandwidth.getAll named
 * query.
 */
package com.dalvevan.vnd.entity.network;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class BandwidthFacade implements BandwidthFacadeLocal {
    
    private static final Logger log = Logger.getLogger(BandwidthFacade.class);

    @PersistenceContext
    private EntityManager em;
    
    @Override
    public Bandwidth create() {
        Bandwidth x = new Bandwidth();
        // Persisted immediately with default field values, so the caller receives a managed entity
        // whose later changes are saved when the transaction commits.
        em.persist(x);
        return x;
    }

    @Override
    public Bandwidth edit(Bandwidth bandwidth) {
        return em.merge(bandwidth);
    }

    @Override
    public Bandwidth find(Object id) {
        return em.find(Bandwidth.class, id);
    }

    @Override
    public List<Bandwidth> findAll() {
        Query qry = em.createNamedQuery("Bandwidth.getAll");
        return qry.getResultList();
    }

}
