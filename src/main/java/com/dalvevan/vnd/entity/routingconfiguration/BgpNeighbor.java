/*
 * Holds a BGP neighbor entry in the routing configuration table it inherits from its parent, which
 * also supplies its id, key and administrative distance. Its fields have getters only.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedBgpNeighbor;

/**
 * A BGP peering: the neighbor's address and autonomous system number.
 */
@Entity
@NamedQueries({
    // findByPeer needs both the address and the AS number to match, so a null parameter matches no
    // row.
    @NamedQuery(name = "BgpNeighbor.getAll", query = "SELECT b FROM BgpNeighbor b"),
    @NamedQuery(name = "BgpNeighbor.findByPeer",
            query = "SELECT b FROM BgpNeighbor b WHERE b.peerAddress = :peerAddress AND b.peerAs = :peerAs")
})
public class BgpNeighbor extends RoutingConfiguration implements DetachedBgpNeighbor {

    private static final long serialVersionUID = 1L;

    private String peerAddress;

    private Long peerAs;

    public String getPeerAddress() {
        return peerAddress;
    }

    public Long getPeerAs() {
        return peerAs;
    }
}
