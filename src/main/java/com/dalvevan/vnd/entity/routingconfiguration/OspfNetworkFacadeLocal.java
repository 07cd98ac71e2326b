/*
 * Local contract for OSPF network configuration persistence, extending KeyedFacade with create,
 * merge, find, list all and find by prefix.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface OspfNetworkFacadeLocal extends KeyedFacade {
    
    OspfNetwork create();
    
    OspfNetwork edit(OspfNetwork OspfNetwork);
    
    OspfNetwork find(Object id);

    List<OspfNetwork> findAll();
    
    List<OspfNetwork> findByPrefix(String prefix);
    
}
