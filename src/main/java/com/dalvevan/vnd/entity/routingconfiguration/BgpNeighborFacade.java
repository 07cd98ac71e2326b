/*
 * Stateless bean storing and querying BGP neighbor configuration entities: create, merge, find by
 * id, list all, and a lookup by peer address together with peer AS number that logs how many rows
 * matched.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

@Stateless
public class BgpNeighborFacade implements BgpNeighborFacadeLocal {

    private static final Logger log = Logger.getLogger(BgpNeighborFacade.class);
    @PersistenceContext
    private EntityManager em;

            
    /**
     * Persists an empty BgpNeighbor and returns it managed, so values set afterwards are written
     * with the transaction.
     */
    @Override
    public BgpNeighbor create() {        
        BgpNeighbor x = new BgpNeighbor();
        em.persist(x);
        return x;
    }
    
    @Override
    public BgpNeighbor edit(BgpNeighbor property) {
        return em.merge(property);
    }
    
    @Override
    public BgpNeighbor find(Object id) {
        // Null when no neighbor has this id.
        return em.find(BgpNeighbor.class, id);
    }

    @Override
    public List<BgpNeighbor> findAll() {
        Query qry = em.createNamedQuery("BgpNeighbor.getAll");
        return (List<BgpNeighbor>) qry.getResultList();
    }
            
            
    /** 
    * @param peerAddress The peerAddress of this BGP neighbor config.
    * @param peerAs the peerAS number of this BGP neighbor config.
    * @return all BGP neighbor configuration blocks matching the same peerAddress and peerAS 
    */
    @Override
    public List<BgpNeighbor> findByPeer(String peerAddress, Long peerAs) {
        // Both parameters must match; the result may hold several neighbors, or be empty, but is
        // never null.
        Query q = em.createNamedQuery("BgpNeighbor.findByPeer");
        q.setParameter("peerAddress", peerAddress);
        q.setParameter("peerAs", peerAs);
        List<BgpNeighbor> list = q.getResultList();
        // Logs both search values with the count, which reads "found 0 results" when nothing
        // matched.
        log.debug("findByPeer: found " + list.size() + " results for peerAddress = " + peerAddress + " peerAs = " + peerAs);
        return list;
    }    
    
    
}
