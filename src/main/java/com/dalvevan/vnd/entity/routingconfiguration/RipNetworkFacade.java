/*
 * Stateless bean storing and querying RIP network configuration entities: create, merge, find by
 * id, list all, and lookup by prefix with a debug log of the match count.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class RipNetworkFacade implements RipNetworkFacadeLocal {

    private static final Logger log = Logger.getLogger(RipNetworkFacade.class);
    @PersistenceContext
    private EntityManager em;

            
    /**
     * Persists an empty RipNetwork and returns the managed instance for the caller to fill in.
     */
    @Override
    public RipNetwork create() {        
        RipNetwork x = new RipNetwork();
        em.persist(x);
        return x;
    }
    
    @Override
    public RipNetwork edit(RipNetwork property) {
        return em.merge(property);
    }
    
    @Override
    public RipNetwork find(Object id) {
        // Null when no RIP network has this id.
        return em.find(RipNetwork.class, id);
    }

    @Override
    public List<RipNetwork> findAll() {
        Query qry = em.createNamedQuery("RipNetwork.getAll");
        return (List<RipNetwork>) qry.getResultList();
    }
            
            
    /** 
    * @param prefix The prefix of the network used in this RIP config.
    * @return all RIP network configuration blocks matching the specified prefix
    */
    @Override
    public List<RipNetwork> findByPrefix(String prefix) {
        // Matches on the prefix string as given; an unmatched prefix yields an empty list, never
        // null.
        Query q = em.createNamedQuery("RipNetwork.findByPrefix");
        q.setParameter("prefix", prefix);
        List<RipNetwork> list = q.getResultList();
        // The count is logged before returning, so debug output also shows lookups that matched
        // nothing.
        log.debug("findByPrefix: found " + list.size() + " results for prefix = " + prefix);
        return list;
    }    
    
    
}
