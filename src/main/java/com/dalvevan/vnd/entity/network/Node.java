package com.dalvevan.vnd.entity.network;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;

import com.dalvevan.api.vnd.DisplayProperty;
import com.dalvevan.api.vnd.dto.network.DetachedNode;
import com.dalvevan.api.vnd.reference.network.IfConnectionBehavior;
import com.dalvevan.vfd.entity.equipment.Device;
import com.dalvevan.vnd.entity.cloud.Cloud;
import com.dalvevan.vnd.entity.cloud.CloudMember;
import com.dalvevan.vnd.entity.graphic.LayoutMapperVisitor;
import com.dalvevan.vnd.entity.lifecycle.LifeCycleObject;

/**
 * A network node (router, switch, server ...) of a given node type, optionally at a site. It owns
 * its network interfaces and busses, may have a management address, and is tied to the physical
 * devices that realise it.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Node.getAll", query = "SELECT n FROM Node n"),
    @NamedQuery(name = "Node.getAllNodeTypes",
            query = "SELECT DISTINCT n.nodeType FROM Node n WHERE n.nodeType IS NOT NULL ORDER BY n.nodeType"),
    @NamedQuery(name = "Node.findByName", query = "SELECT n FROM Node n WHERE n.name = :nodeName ORDER BY n.id"),
    @NamedQuery(name = "Node.findByNameIgnoreCase",
            query = "SELECT n FROM Node n WHERE LOWER(n.name) = LOWER(:nodeName) ORDER BY n.id"),
    @NamedQuery(name = "Node.findByNcmDeviceKey",
            query = "SELECT n FROM Node n WHERE n.ncmDeviceKey = :ncmDeviceKey ORDER BY n.id")
})
public class Node extends CloudMember implements DetachedNode {

    private static final long serialVersionUID = 1L;

    /** The node type a node has when none is given. */
    private static final String DEFAULT_NODE_TYPE = "Node";

    private String nodeType;

    @Enumerated(EnumType.STRING)
    private IfConnectionBehavior ifConnectionBehavior;

    private String ncmDeviceKey;

    @ManyToOne
    private Site site;

    @ManyToOne
    private Address address;

    @OneToMany(mappedBy = "node")
    private Set<NetworkInterface> interfaces = new HashSet<>();

    @OneToMany(mappedBy = "node")
    private Set<Bus> busses = new HashSet<>();

    @OneToMany(mappedBy = "node")
    private Set<NodeDeviceTie> nodeDeviceTies = new HashSet<>();

    @Override
    @DisplayProperty(name = "Type", readonly = true)
    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * True for nodes of type "Switch" (any case): their interfaces are bridged by default.
     */
    public boolean isSwitch() {
        return "Switch".equalsIgnoreCase(nodeType);
    }

    public IfConnectionBehavior getIfConnectionBehavior() {
        return ifConnectionBehavior;
    }

    public void setIfConnectionBehavior(IfConnectionBehavior ifConnectionBehavior) {
        this.ifConnectionBehavior = ifConnectionBehavior;
    }

    public String getNcmDeviceKey() {
        return ncmDeviceKey;
    }

    public void setNcmDeviceKey(String ncmDeviceKey) {
        this.ncmDeviceKey = ncmDeviceKey;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    /**
     * The node's (management) address.
     */
    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Sets the address (the property-sheet setter); null clears it.
     */
    public void setPropAddress(Address address) {
        this.address = address;
    }

    public Set<NetworkInterface> getInterfaces() {
        return interfaces;
    }

    public void addToInterfaces(NetworkInterface networkInterface) {
        interfaces.add(networkInterface);
    }

    /**
     * The interfaces that are not sub-interfaces of another interface.
     */
    public List<NetworkInterface> getTopLevelInterfaces() {
        List<NetworkInterface> topLevel = new ArrayList<>();
        for (NetworkInterface nif : interfaces) {
            if (nif.getParentInterface() == null) {
                topLevel.add(nif);
            }
        }
        return topLevel;
    }

    public Set<Bus> getBusses() {
        return busses;
    }

    public Set<NodeDeviceTie> getNodeDeviceTies() {
        return nodeDeviceTies;
    }

    /**
     * The devices tied to this node.
     */
    public List<Device> getTiedDevices() {
        List<Device> devices = new ArrayList<>();
        for (NodeDeviceTie tie : nodeDeviceTies) {
            if (tie.getDevice() != null) {
                devices.add(tie.getDevice());
            }
        }
        return devices;
    }

    /**
     * Names the node. A null or empty name gives a generated one ("&lt;node type&gt;-&lt;id&gt;") and
     * marks the name as generated; "$id" in a name is replaced by the node's id.
     */
    public Node with(String name) {
        if (name == null || name.isEmpty()) {
            setName((nodeType == null || nodeType.isEmpty() ? DEFAULT_NODE_TYPE : nodeType) + "-" + getId());
            setNameAutoGenerated(true);
        } else {
            setName(name.replace("$id", String.valueOf(getId())));
            setNameAutoGenerated(false);
        }
        return this;
    }

    /**
     * Sets the node type, then names the node as {@link #with(String)} does.
     */
    public Node with(String nodeType, String name) {
        this.nodeType = nodeType;
        return with(name);
    }

    /**
     * Makes the node a member of the cloud, its primary cloud if it has none yet, and names it as
     * {@link #with(String)} does.
     */
    public Node with(Cloud cloud, String name) {
        with(cloud);
        return with(name);
    }

    /**
     * Makes the node a member of the cloud (both sides), and the cloud its primary cloud if it has
     * none yet. A null cloud changes nothing.
     */
    public Node with(Cloud cloud) {
        if (cloud != null) {
            addToClouds(cloud);
            cloud.addToCloudMembers(this);
            if (getPrimaryCloud() == null) {
                withPrimary(cloud);
            }
        }
        return this;
    }

    /**
     * Moves the node to the site (both sides); null takes it off its site.
     */
    public Node with(Site site) {
        if (this.site != null && !this.site.equals(site)) {
            this.site.removeFromNodes(this);
        }
        this.site = site;
        if (site != null) {
            site.addToNodes(this);
        }
        return this;
    }

    public Node with(Address address) {
        this.address = address;
        return this;
    }

    /**
     * Copies name, node type, interface connection behaviour, site, life-cycle state, service
     * status, templates and capabilities of another node (interfaces, busses and ties are not
     * copied).
     */
    public Node with(Node source) {
        setName(source.getName());
        setNameAutoGenerated(source.isNameAutoGenerated());
        this.nodeType = source.getNodeType();
        this.ifConnectionBehavior = source.getIfConnectionBehavior();
        setLifeCycleState(source.getLifeCycleState());
        setOutOfService(source.isOutOfService());
        getTemplates().addAll(source.getTemplates());
        getCapabilities().addAll(source.getCapabilities());
        return with(source.getSite());
    }

    /**
     * Copies the caller's values from a detached node: the node type when given, then the name
     * as {@link #with(String)} does.
     */
    public Node with(DetachedNode node) {
        if (node.getNodeType() != null) {
            this.nodeType = node.getNodeType();
        }
        return with(node.getName());
    }

    /**
     * Visits the node, then each of its interfaces (and through them their links).
     */
    @Override
    public void accept(LayoutMapperVisitor visitor) {
        visitor.preVisit(this);
        for (NetworkInterface nif : interfaces) {
            nif.accept(visitor);
        }
        visitor.postVisit(this);
    }

    /**
     * The node contains its top-level interfaces.
     */
    @Override
    public Set<LifeCycleObject> getDependentLifeCycleContainees() {
        return new HashSet<LifeCycleObject>(getTopLevelInterfaces());
    }
}
