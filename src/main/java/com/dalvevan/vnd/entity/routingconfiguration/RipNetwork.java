/*
 * Holds a RIP network entry that adds only a prefix to its parent's routing configuration row,
 * sharing the parent's table, id and key.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedRipNetwork;

/**
 * A network prefix announced by RIP.
 */
@Entity
@NamedQueries({
    // findByPrefix matches the prefix string exactly.
    @NamedQuery(name = "RipNetwork.getAll", query = "SELECT r FROM RipNetwork r"),
    @NamedQuery(name = "RipNetwork.findByPrefix", query = "SELECT r FROM RipNetwork r WHERE r.prefix = :prefix")
})
public class RipNetwork extends RoutingConfiguration implements DetachedRipNetwork {

    private static final long serialVersionUID = 1L;

    private String prefix;

    public String getPrefix() {
        return prefix;
    }
}
