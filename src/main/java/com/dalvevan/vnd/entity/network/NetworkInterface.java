package com.dalvevan.vnd.entity.network;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.dto.network.DetachedNetworkInterface;
import com.dalvevan.vnd.entity.cloud.CloudElement;
import com.dalvevan.vnd.entity.graphic.LayoutMapperVisitor;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;

/**
 * A network interface of a node, numbered within the node (numbers from 1000 up are handed out
 * automatically). Sub-interfaces hang under a parent interface. The interface reaches links
 * through its ties, and physical device ports through its interface-device ties.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "NetworkInterface.getAll", query = "SELECT n FROM NetworkInterface n"),
    @NamedQuery(name = "NetworkInterface.findByIds", query = "SELECT n FROM NetworkInterface n WHERE n.id IN (:ids)"),
    @NamedQuery(name = "NetworkInterface.getBySite", query = "SELECT n FROM NetworkInterface n WHERE n.node.site = :site"),
    @NamedQuery(name = "NetworkInterface.getBySiteAndCapability",
            query = "SELECT n FROM NetworkInterface n WHERE n.node.site = :site AND :capability MEMBER OF n.capabilities")
})
public class NetworkInterface extends CloudElement implements DetachedNetworkInterface {

    private static final long serialVersionUID = 1L;

    @Cascade
    @ManyToOne
    private Node node;

    @Cascade
    @ManyToOne
    private NetworkInterface parentInterface;

    @OneToMany(mappedBy = "parentInterface")
    private Set<NetworkInterface> subInterfaces = new HashSet<>();

    @OneToMany(mappedBy = "networkInterface")
    private Set<Tie> ties = new HashSet<>();

    @OneToMany(mappedBy = "networkInterface")
    private Set<IfDeviceTie> ifDeviceTies = new HashSet<>();

    @ManyToMany
    @JoinTable(name = "NetworkInterface_Address")
    @OrderBy("id")
    private Set<Address> addresses = new LinkedHashSet<>();

    /** Bandwidth (speed) of the interface in bits per second. */
    private Long bandwidth = 0L;

    /** The interface number; queries use this field name, criteria the property "ifNumber". */
    private Long ifNumber_internal;

    private boolean vlanEnabled;

    public Node getNode() {
        return node;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public NetworkInterface getParentInterface() {
        return parentInterface;
    }

    public void setParentInterface(NetworkInterface parentInterface) {
        this.parentInterface = parentInterface;
    }

    public Set<NetworkInterface> getSubInterfaces() {
        return subInterfaces;
    }

    public void addToSubInterfaces(NetworkInterface subInterface) {
        subInterfaces.add(subInterface);
    }

    public Set<Tie> getTies() {
        return ties;
    }

    public void addToTies(Tie tie) {
        ties.add(tie);
    }

    public Set<IfDeviceTie> getIfDeviceTies() {
        return ifDeviceTies;
    }

    public Set<Address> getAddresses() {
        return addresses;
    }

    public void addToAddresses(Address address) {
        addresses.add(address);
    }

    public void removeFromAddresses(Address address) {
        addresses.remove(address);
    }

    /**
     * Replaces the addresses (the property-sheet setter).
     */
    public void setPropAddresses(Set<Address> newAddresses) {
        addresses.clear();
        if (newAddresses != null) {
            addresses.addAll(newAddresses);
        }
    }

    /**
     * The first address given to the interface, or null when it has none.
     */
    public Address getPrimaryAddress() {
        return addresses.isEmpty() ? null : addresses.iterator().next();
    }

    @Override
    public Long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(Long bandwidth) {
        this.bandwidth = bandwidth;
    }

    @Override
    public Long getIfNumber() {
        return ifNumber_internal;
    }

    @Override
    public void setIfNumber(Long ifNumber) {
        this.ifNumber_internal = ifNumber;
    }

    public boolean isVlanEnabled() {
        return vlanEnabled;
    }

    public void setVlanEnabled(boolean vlanEnabled) {
        this.vlanEnabled = vlanEnabled;
    }

    /**
     * The links reached through the interface's ties.
     */
    public Set<Link> getLinks() {
        Set<Link> links = new HashSet<>();
        for (Tie tie : ties) {
            if (tie.getLink() != null) {
                links.add(tie.getLink());
            }
        }
        return links;
    }

    /**
     * The link of the first linked tie, or null when no tie is linked.
     */
    public Link getLink() {
        for (Tie tie : ties) {
            if (tie.getLink() != null) {
                return tie.getLink();
            }
        }
        return null;
    }

    /**
     * The bus of the first tie with the given tag that is on a bus, or null.
     */
    public Bus getBussesForTag(String tag) {
        for (Tie tie : ties) {
            if (tie.getBus() != null && tie.getTag() != null && tie.getTag().equals(tag)) {
                return tie.getBus();
            }
        }
        return null;
    }

    /**
     * Names, places and numbers the interface. A null or empty name gives the generated name
     * "if&lt;number&gt;"; a null parent makes it a top-level interface. The interface is added to the
     * node's interfaces and the parent's sub-interfaces.
     */
    public NetworkInterface with(String name, NetworkInterface parent, Node node, long ifNumber) {
        this.ifNumber_internal = ifNumber;
        if (name == null || name.isEmpty()) {
            setName("if" + ifNumber);
            setNameAutoGenerated(true);
        } else {
            setName(name);
            setNameAutoGenerated(false);
        }
        if (parent != null) {
            withParentInterface(parent);
        }
        return with(node);
    }

    /**
     * Puts the interface on the node and adds it to the node's interfaces.
     */
    public NetworkInterface with(Node node) {
        this.node = node;
        if (node != null) {
            node.addToInterfaces(this);
        }
        return this;
    }

    /**
     * Makes the interface a sub-interface of the parent.
     */
    public NetworkInterface withParentInterface(NetworkInterface parent) {
        this.parentInterface = parent;
        if (parent != null) {
            parent.addToSubInterfaces(this);
        }
        return this;
    }

    /**
     * Sets the bandwidth in bits per second.
     */
    public NetworkInterface with(long bandwidth) {
        this.bandwidth = bandwidth;
        return this;
    }

    /**
     * Copies name, number, bandwidth, VLAN flag, life-cycle state and service status of another
     * interface (node, parent and ties are not copied).
     */
    public NetworkInterface with(NetworkInterface source) {
        setName(source.getName());
        setNameAutoGenerated(source.isNameAutoGenerated());
        this.ifNumber_internal = source.getIfNumber();
        this.bandwidth = source.getBandwidth();
        this.vlanEnabled = source.isVlanEnabled();
        setLifeCycleState(source.getLifeCycleState());
        setOutOfService(source.isOutOfService());
        return this;
    }

    /**
     * Copies the caller's values from a detached interface: name, number and bandwidth, each when
     * given.
     */
    public NetworkInterface with(DetachedNetworkInterface nif) {
        if (nif.getName() != null) {
            setName(nif.getName());
            setNameAutoGenerated(false);
        }
        if (nif.getIfNumber() != null) {
            this.ifNumber_internal = nif.getIfNumber();
        }
        if (nif.getBandwidth() != null) {
            this.bandwidth = nif.getBandwidth();
        }
        return this;
    }

    /**
     * Visits the interface, then each link reached through its ties.
     */
    @Override
    public void accept(LayoutMapperVisitor visitor) {
        visitor.preVisit(this);
        for (Link link : getLinks()) {
            link.accept(visitor);
        }
        visitor.postVisit(this);
    }

    /**
     * A sub-interface lives in its parent interface, a top-level interface in its node.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainers() {
        Set<LifeCycleObject> containers = new HashSet<>();
        if (parentInterface != null) {
            containers.add(parentInterface);
        } else if (node != null) {
            containers.add(node);
        }
        return containers;
    }

    /**
     * The interface contains its sub-interfaces and the links attached to it.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainees() {
        Set<LifeCycleObject> containees = new HashSet<LifeCycleObject>(subInterfaces);
        containees.addAll(getLinks());
        return containees;
    }
}
