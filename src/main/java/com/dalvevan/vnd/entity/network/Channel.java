/*
 * Holds a channel rate as a name and a bandwidth, plus two inverse sides of the breakdown graph:
 * the breakdowns where it is the parent and those where it is the sub channel.
 * ChannelBreakdown.with fills both sets; nothing here changes them.
 */
package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.dto.network.DetachedChannel;

/**
 * A named channel rate (e.g. "DS3" at 44736000 bps). Breakdowns say how many channels of another
 * rate fit into this one; parents are the breakdowns that use this channel as the sub channel.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    // Lists the fastest channels first, with equal rates broken by name; findByBandwidthLimit
    // keeps the same order and includes channels exactly at the limit, so a limit of 44736000 also
    // returns a 44736000 bps channel.
    @NamedQuery(name = "Channel.getAll", query = "SELECT c FROM Channel c ORDER BY c.bandwidth DESC, c.name"),
    @NamedQuery(name = "Channel.findByName", query = "SELECT c FROM Channel c WHERE c.name = :name ORDER BY c.id"),
    @NamedQuery(name = "Channel.findByNameIgnoreCase",
            query = "SELECT c FROM Channel c WHERE LOWER(c.name) = LOWER(:name) ORDER BY c.id"),
    @NamedQuery(name = "Channel.findByBandwidthLimit",
            query = "SELECT c FROM Channel c WHERE c.bandwidth <= :bandwidthLimit ORDER BY c.bandwidth DESC, c.name")
})
public class Channel implements DetachedChannel {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    // Bits per second held as a long, so rates above Integer.MAX_VALUE (about 2.1 Gbps) still fit.
    private long bandwidth;

    @OneToMany(mappedBy = "parentChannel")
    private Set<ChannelBreakdown> breakdowns = new HashSet<>();

    @OneToMany(mappedBy = "subChannel")
    private Set<ChannelBreakdown> parents = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    public Set<ChannelBreakdown> getBreakdowns() {
        return breakdowns;
    }

    public Set<ChannelBreakdown> getParents() {
        return parents;
    }

    // Sets only the name and bandwidth; the breakdown sets are left as they are.
    public Channel with(String name, long bandwidth) {
        this.name = name;
        this.bandwidth = bandwidth;
        return this;
    }
}
