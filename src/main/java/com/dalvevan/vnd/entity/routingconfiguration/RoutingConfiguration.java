/*
 * Serves as the abstract root of the routing configuration entities. Its subclasses share one
 * table under single-table inheritance, and this class gives all of them the generated id, the key
 * and the administrative distance. Queries against this type return rows of every subclass.
 */
package com.dalvevan.vnd.entity.routingconfiguration;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.dto.routingconfiguration.DetachedRoutingConfiguration;

/**
 * A routing configuration entry (BGP neighbor, OSPF or RIP network, static route) with the
 * administrative distance that ranks it against routes from other sources.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "RoutingConfiguration.getAll", query = "SELECT r FROM RoutingConfiguration r"),
    @NamedQuery(name = "RoutingConfiguration.findByAdminDistance",
            query = "SELECT r FROM RoutingConfiguration r WHERE r.adminDistance = :adminDistance")
})
public abstract class RoutingConfiguration implements DetachedRoutingConfiguration, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private Long adminDistance;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Every subclass uses the same key kind, so keys differ only by id, which is unique within
        // the shared table, and an unsaved entry gets 0.
        return new Key("routing_configuration", id == null ? 0 : id);
    }

    public Long getAdminDistance() {
        return adminDistance;
    }
}
