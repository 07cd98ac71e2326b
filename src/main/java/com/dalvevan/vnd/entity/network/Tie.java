package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.CascadeBehaviorEnum;
import com.dalvevan.api.vnd.ReverseCascadeMethod;
import com.dalvevan.api.vnd.dto.network.DetachedTie;

/**
 * One end of a link on a network interface: the tag ("protocol:params") that identifies the
 * connection on the interface, the bandwidths and oversubscription of this end, its position in
 * the link and the bus (tag group) it belongs to on its node. A tie without a link is available
 * for linking. Sublinks of paths start ("from me") or end ("to me") on ties.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "Tie.getAll", query = "SELECT t FROM Tie t"),
    @NamedQuery(name = "Tie.findByNetworkInterfaceAndLink",
            query = "SELECT t FROM Tie t WHERE t.networkInterface = :networkInterface AND t.link = :link"),
    @NamedQuery(name = "Tie.findByNetworkInterfaceAndTag",
            query = "SELECT t FROM Tie t WHERE t.networkInterface = :networkInterface AND t.tag = :tag"),
    @NamedQuery(name = "Tie.findUnlinkedByNetworkInterfaceAndTag",
            query = "SELECT t FROM Tie t WHERE t.networkInterface = :networkInterface AND t.tag = :tag AND t.link IS NULL"),
    @NamedQuery(name = "Tie.findByNetworkInterfaceAndProtocol",
            query = "SELECT t FROM Tie t WHERE t.networkInterface = :networkInterface AND t.protocol = :protocol")
})
public class Tie implements DetachedTie {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private NetworkInterface networkInterface;

    @Cascade
    @ReverseCascadeMethod(method = "reverseCascadeProcessLinkOnDoomedTie", behavior = CascadeBehaviorEnum.NULLIFY)
    @ManyToOne
    private Link link;

    @ManyToOne
    private Bus bus;

    private String tag;

    private String protocol;

    private boolean tunnel;

    private int orderInLink;

    private long inboundBandwidth;

    private long outboundBandwidth;

    private double oversubscription = 1.0;

    @OneToMany(mappedBy = "aTie")
    private Set<Sublink> sublinksFromMe = new HashSet<>();

    @OneToMany(mappedBy = "zTie")
    private Set<Sublink> sublinksToMe = new HashSet<>();

    @Override
    public Long getId() {
        return id;
    }

    public NetworkInterface getNetworkInterface() {
        return networkInterface;
    }

    public void setNetworkInterface(NetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    /**
     * The node of the tie's interface.
     */
    public Node getNode() {
        return networkInterface == null ? null : networkInterface.getNode();
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public Bus getBus() {
        return bus;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * A tunnel tie passes its traffic through the node instead of terminating it; it uses no
     * interface bandwidth.
     */
    public boolean isTunnel() {
        return tunnel;
    }

    public int getOrderInLink() {
        return orderInLink;
    }

    public void setOrderInLink(int orderInLink) {
        this.orderInLink = orderInLink;
    }

    public long getInboundBandwidth() {
        return inboundBandwidth;
    }

    public void setInboundBandwidth(long inboundBandwidth) {
        this.inboundBandwidth = inboundBandwidth;
    }

    public long getOutboundBandwidth() {
        return outboundBandwidth;
    }

    public void setOutboundBandwidth(long outboundBandwidth) {
        this.outboundBandwidth = outboundBandwidth;
    }

    public double getOversubscription() {
        return oversubscription;
    }

    public void setOversubscription(double oversubscription) {
        this.oversubscription = oversubscription;
    }

    public Set<Sublink> getSublinksFromMe() {
        return sublinksFromMe;
    }

    public void addToSublinksFromMe(Sublink sublink) {
        sublinksFromMe.add(sublink);
    }

    public Set<Sublink> getSublinksToMe() {
        return sublinksToMe;
    }

    public void addToSublinksToMe(Sublink sublink) {
        sublinksToMe.add(sublink);
    }

    /**
     * The sublinks starting or ending on this tie.
     */
    public Set<Sublink> getAllSublinks() {
        Set<Sublink> all = new HashSet<>(sublinksFromMe);
        all.addAll(sublinksToMe);
        return all;
    }

    /**
     * Sets the inbound and outbound bandwidth (bits per second) and the oversubscription factor.
     */
    public Tie with(long inboundBandwidth, long outboundBandwidth, double oversubscription) {
        this.inboundBandwidth = inboundBandwidth;
        this.outboundBandwidth = outboundBandwidth;
        this.oversubscription = oversubscription;
        return this;
    }

    /**
     * Puts the tie into the link at the given position (0 = A end) and adds it to the link's ties.
     */
    public Tie with(Link link, int orderInLink) {
        this.link = link;
        this.orderInLink = orderInLink;
        if (link != null && !link.getTies().contains(this)) {
            link.getTies().add(this);
        }
        return this;
    }

    /**
     * Copies bandwidths, oversubscription, protocol and tunnel flag from another tie; interface,
     * tag, link and bus stay as they are.
     */
    public Tie with(Tie source) {
        this.inboundBandwidth = source.getInboundBandwidth();
        this.outboundBandwidth = source.getOutboundBandwidth();
        this.oversubscription = source.getOversubscription();
        this.protocol = source.getProtocol();
        this.tunnel = source.isTunnel();
        return this;
    }

    /**
     * Puts the tie on the bus (null leaves it without one) and adds it to the bus's ties.
     */
    public Tie with(Bus bus) {
        this.bus = bus;
        if (bus != null) {
            bus.getTies().add(this);
        }
        return this;
    }
}
