/*
 * Local contract for the routing configuration base type: merge, find, list all and find by admin
 * distance, with no create declared.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface RoutingConfigurationFacadeLocal extends KeyedFacade {
    
    RoutingConfiguration edit(RoutingConfiguration RoutingConfiguration);
    
    RoutingConfiguration find(Object id);

    List<RoutingConfiguration> findAll();
    
    List<RoutingConfiguration> findByAdminDistance(Long adminDistance);
    
}
