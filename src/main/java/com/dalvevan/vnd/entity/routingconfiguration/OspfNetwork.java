/*
 * Holds an OSPF network entry in its parent's routing configuration table, with a prefix, an area
 * and a process number, all read-only here.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedOspfNetwork;

/**
 * A network prefix announced by an OSPF process into an area.
 */
@Entity
@NamedQueries({
    // findByPrefix compares the prefix text exactly, so the same network written in a different
    // form is not found.
    @NamedQuery(name = "OspfNetwork.getAll", query = "SELECT o FROM OspfNetwork o"),
    @NamedQuery(name = "OspfNetwork.findByPrefix", query = "SELECT o FROM OspfNetwork o WHERE o.prefix = :prefix")
})
public class OspfNetwork extends RoutingConfiguration implements DetachedOspfNetwork {

    private static final long serialVersionUID = 1L;

    private String prefix;

    private String area;

    private Long process;

    public String getPrefix() {
        return prefix;
    }

    public String getArea() {
        return area;
    }

    public Long getProcess() {
        return process;
    }
}
