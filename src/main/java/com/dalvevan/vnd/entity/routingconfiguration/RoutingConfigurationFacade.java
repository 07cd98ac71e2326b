package com.dalvevan.vnd.entity.routingconfiguration;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Stateless bean that queries across every routing configuration block type through their common
 * base entity.
 */
@Stateless
public class RoutingConfigurationFacade implements RoutingConfigurationFacadeLocal {

    private static final Logger log = Logger.getLogger(RoutingConfigurationFacade.class);
    @PersistenceContext
    private EntityManager em;

       
    // RoutingConfiguration cannot be created: this class is an 'abstract' base class
    // for the router configuration entity hierarchy
    @Override
    public RoutingConfiguration create() {  
        // Always throws, so instances exist only as concrete subtypes.
        throw new UnsupportedOperationException("RoutingConfiguration is an 'abstract' class, and cannot be created.");
    }
    
    
    @Override
    public RoutingConfiguration edit(RoutingConfiguration property) {
        // merge returns a managed copy of whichever subtype was passed in.
        return em.merge(property);
    }
    
    @Override
    public RoutingConfiguration find(Object id) {
        // Returns null when nothing has this id; otherwise the result is an instance of the
        // concrete subtype.
        return em.find(RoutingConfiguration.class, id);
    }

    @Override
    public List<RoutingConfiguration> findAll() {
        // RoutingConfiguration is an 'abstract' base class for all of the routing configuration blocks
        Query qry = em.createNamedQuery("RoutingConfiguration.getAll");
        return (List<RoutingConfiguration>) qry.getResultList();
    }
            
            
    /** 
    * @param adminDistance the admin distance as read from the configuration file.
    * @return all Routing Configurations configuration blocks matching the specified admin distance
    */
    @Override
    public List<RoutingConfiguration> findByAdminDistance(Long adminDistance) {
        Query q = em.createNamedQuery("RoutingConfiguration.findByAdminDistance");
        q.setParameter("adminDistance", adminDistance);
        // Matches blocks of every subtype that share the admin distance; an empty list means none.
        List<RoutingConfiguration> list = q.getResultList();
        log.debug("findByAdminDistance: found " + list.size() + " results for adminDistance = " + adminDistance);
        return list;
    }    
    
    
}
