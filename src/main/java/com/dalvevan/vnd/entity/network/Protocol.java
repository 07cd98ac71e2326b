/*
 * A persistence entity for a link protocol, listed in name order or found by exact name, holding
 * whether its links can run over cables, whether they are multipoint, a default bandwidth, and a
 * self association of the protocols it carries. The carries set owns the Protocol_Carries join
 * table and carriedBy is its mapped inverse, so only changes to carries are written to the
 * database. The add and remove methods each touch one set only, so callers change both sides to
 * keep the in-memory view matching.
 */
package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedProtocol;

/**
 * A link protocol (e.g. "Ethernet", "VLAN"): whether links of it can run over cables, whether
 * they are multipoint (with a default server bandwidth), and which protocols it carries or is
 * carried by.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Protocol.getAll", query = "SELECT p FROM Protocol p ORDER BY p.name"),
    @NamedQuery(name = "Protocol.findByName", query = "SELECT p FROM Protocol p WHERE p.name = :protocolName")
})
public class Protocol implements DetachedProtocol {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    private String name;

    private boolean canBeCabled;

    private boolean multiPoint;

    // A boxed value, so null means no default is set.
    private Long defaultBandwidth;

    /** The protocols this one carries; the owning side of the self association. */
    @ManyToMany
    @JoinTable(name = "Protocol_Carries")
    private Set<Protocol> carries = new HashSet<>();

    // Written only through the other side: to record that protocol A carries B, call
    // a.addToCarries(b) and b.addToCarriedBy(a); the second call alone changes only what is seen
    // in memory.
    @ManyToMany(mappedBy = "carries")
    private Set<Protocol> carriedBy = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCanBeCabled() {
        return canBeCabled;
    }

    public void setCanBeCabled(boolean canBeCabled) {
        this.canBeCabled = canBeCabled;
    }

    public boolean isMultiPoint() {
        return multiPoint;
    }

    public void setMultiPoint(boolean multiPoint) {
        this.multiPoint = multiPoint;
    }

    public Long getDefaultBandwidth() {
        return defaultBandwidth;
    }

    public void setDefaultBandwidth(Long defaultBandwidth) {
        this.defaultBandwidth = defaultBandwidth;
    }

    public Set<Protocol> getCarries() {
        return carries;
    }

    public void addToCarries(Protocol protocol) {
        carries.add(protocol);
    }

    public void removeFromCarries(Protocol protocol) {
        carries.remove(protocol);
    }

    public Set<Protocol> getCarriedBy() {
        return carriedBy;
    }

    public void addToCarriedBy(Protocol protocol) {
        carriedBy.add(protocol);
    }

    public void removeFromCarriedBy(Protocol protocol) {
        carriedBy.remove(protocol);
    }

    // Only the name is set; canBeCabled and multiPoint keep false and defaultBandwidth stays null
    // unless set elsewhere.
    public Protocol with(String name) {
        this.name = name;
        return this;
    }

    // Passing null as defaultBandwidth leaves the protocol without a default.
    public Protocol with(String name, boolean canBeCabled, boolean multiPoint, Long defaultBandwidth) {
        this.name = name;
        this.canBeCabled = canBeCabled;
        this.multiPoint = multiPoint;
        this.defaultBandwidth = defaultBandwidth;
        return this;
    }
}
