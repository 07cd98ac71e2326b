/*
 * Holds a static route entry in the shared routing configuration table, with a destination prefix
 * and a next hop stored as text and read through getters only.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedStaticRoute;

/**
 * A static route: traffic for the prefix is sent to the next hop.
 */
@Entity
@NamedQueries({
    // Routes can be found by exact prefix text or by exact next-hop text, and each finder may
    // return several routes.
    @NamedQuery(name = "StaticRoute.getAll", query = "SELECT s FROM StaticRoute s"),
    @NamedQuery(name = "StaticRoute.findByPrefix", query = "SELECT s FROM StaticRoute s WHERE s.prefix = :prefix"),
    @NamedQuery(name = "StaticRoute.findByNextHop", query = "SELECT s FROM StaticRoute s WHERE s.nextHop = :nextHop")
})
public class StaticRoute extends RoutingConfiguration implements DetachedStaticRoute {

    private static final long serialVersionUID = 1L;

    private String prefix;

    private String nextHop;

    public String getPrefix() {
        return prefix;
    }

    public String getNextHop() {
        return nextHop;
    }
}
