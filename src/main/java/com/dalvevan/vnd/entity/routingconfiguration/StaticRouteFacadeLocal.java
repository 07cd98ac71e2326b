/*
 * Local contract for static route persistence, extending KeyedFacade with create, merge, find,
 * list all and lookups by prefix or next hop.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface StaticRouteFacadeLocal extends KeyedFacade {
    
    StaticRoute create();
    
    StaticRoute edit(StaticRoute StaticRoute);
    
    StaticRoute find(Object id);

    List<StaticRoute> findAll();
    
    List<StaticRoute> findByPrefix(String prefix);
    
    List<StaticRoute> findByNextHop(String nextHop);
    
}
