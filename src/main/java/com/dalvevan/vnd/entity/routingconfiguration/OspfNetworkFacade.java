/*
 * Stateless bean storing and querying OSPF network configuration entities: create, merge, find by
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
public class OspfNetworkFacade implements OspfNetworkFacadeLocal {

    private static final Logger log = Logger.getLogger(OspfNetworkFacade.class);
    @PersistenceContext
    private EntityManager em;

            
    /**
     * Persists an empty OspfNetwork and returns the managed instance for the caller to fill in.
     */
    @Override
    public OspfNetwork create() {        
        OspfNetwork x = new OspfNetwork();
        em.persist(x);
        return x;
    }
    
    @Override
    public OspfNetwork edit(OspfNetwork property) {
        return em.merge(property);
    }
    
    @Override
    public OspfNetwork find(Object id) {
        // Null when no OSPF network has this id.
        return em.find(OspfNetwork.class, id);
    }

    @Override
    public List<OspfNetwork> findAll() {
        Query qry = em.createNamedQuery("OspfNetwork.getAll");
        return (List<OspfNetwork>) qry.getResultList();
    }
            
            
    /** 
    * @param prefix The prefix of the network used in this OSPF config.
    * @return all OSPF network configuration blocks matching the specified prefix
    */
    @Override
    public List<OspfNetwork> findByPrefix(String prefix) {
        // Matches on the prefix string as given; an unmatched prefix yields an empty list, never
        // null.
        Query q = em.createNamedQuery("OspfNetwork.findByPrefix");
        q.setParameter("prefix", prefix);
        List<OspfNetwork> list = q.getResultList();
        // The count is logged before returning, so debug output also shows lookups that matched
        // nothing.
        log.debug("findByPrefix: found " + list.size() + " results for prefix = " + prefix);
        return list;
    }    
    
    
}
