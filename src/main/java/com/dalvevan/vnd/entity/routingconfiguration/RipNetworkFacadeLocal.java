/*
 * Local contract for RIP network configuration persistence, extending KeyedFacade with create,
 * merge, find, list all and find by prefix.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface RipNetworkFacadeLocal extends KeyedFacade {
    
    RipNetwork create();
    
    RipNetwork edit(RipNetwork RipNetwork);
    
    RipNetwork find(Object id);

    List<RipNetwork> findAll();
    
    List<RipNetwork> findByPrefix(String prefix);
    
}
