package com.dalvevan.vnd.entity.routingconfiguration;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Stateless bean for static route configuration blocks.
 */
@Stateless
public class StaticRouteFacade implements StaticRouteFacadeLocal {

    private static final Logger log = Logger.getLogger(StaticRouteFacade.class);
    @PersistenceContext
    private EntityManager em;

            
    @Override
    public StaticRoute create() {        
        StaticRoute x = new StaticRoute();
        em.persist(x);
        return x;
    }
    
    @Override
    public StaticRoute edit(StaticRoute property) {
        // merge returns a managed copy; keep using the returned instance.
        return em.merge(property);
    }
    
    @Override
    public StaticRoute find(Object id) {
        // Returns null when no route has this id.
        return em.find(StaticRoute.class, id);
    }

    @Override
    public List<StaticRoute> findAll() {
        Query qry = em.createNamedQuery("StaticRoute.getAll");
        return (List<StaticRoute>) qry.getResultList();
    }
            
            
    /** 
    * @param prefix The prefix of the Static Route, as read from the configuration file.
    * @return all Static configuration blocks matching the specified prefix
    */
    @Override
    public List<StaticRoute> findByPrefix(String prefix) {
        Query q = em.createNamedQuery("StaticRoute.findByPrefix");
        q.setParameter("prefix", prefix);
        // An empty list, never null, means no match; several routes may share a prefix.
        List<StaticRoute> list = q.getResultList();
        log.debug("findByPrefix: found " + list.size() + " results for prefix = " + prefix);
        return list;
    }    
    
    
    /** 
    * @param nextHop The nextHop of the Static Route, as read from the configuration file.
    * @return all Static configuration blocks matching the specified nextHop
    */
    @Override
    public List<StaticRoute> findByNextHop(String nextHop) {
        Query q = em.createNamedQuery("StaticRoute.findByNextHop");
        q.setParameter("nextHop", nextHop);
        // An empty list, never null, means no match; several routes may share a next hop.
        List<StaticRoute> list = q.getResultList();
        log.debug("findByNextHop: found " + list.size() + " results for nextHop = " + nextHop);
        return list;
    }   
    
}
