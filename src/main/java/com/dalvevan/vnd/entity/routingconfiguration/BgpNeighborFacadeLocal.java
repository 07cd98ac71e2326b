/*
 * Local contract for BGP neighbor configuration persistence, extending KeyedFacade with create,
 * merge, find, list all and find by peer address plus AS.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import com.dalvevan.api.vnd.KeyedFacade;

import java.util.List;

import javax.ejb.Local;

@Local
public interface BgpNeighborFacadeLocal extends KeyedFacade {
    
    BgpNeighbor create();
    
    BgpNeighbor edit(BgpNeighbor bgpNeighbor);
    
    BgpNeighbor find(Object id);

    List<BgpNeighbor> findAll();
    
    List<BgpNeighbor> findByPeer(String peerAddress, Long peerAs);
    
}
