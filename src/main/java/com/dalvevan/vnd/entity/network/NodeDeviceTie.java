/*
 * A persistence entity that joins one node to one device, with a generated id, a key built from
 * that id, and named queries that list ties by node, by device or by both, in id order. The with
 * method sets both ends and adds the tie to each side's tie collection, so navigation from the
 * node or the device sees the tie in memory before anything is reloaded.
 */
package com.dalvevan.vnd.entity.network;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.Cascade;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.vfd.entity.equipment.Device;

/**
 * Ties a logical node to the physical device (chassis, card ...) that realises it.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "NodeDeviceTie.getAll", query = "SELECT t FROM NodeDeviceTie t"),
    @NamedQuery(name = "NodeDeviceTie.findByNode", query = "SELECT t FROM NodeDeviceTie t WHERE t.node = :node ORDER BY t.id"),
    @NamedQuery(name = "NodeDeviceTie.findByDevice",
            query = "SELECT t FROM NodeDeviceTie t WHERE t.device = :device ORDER BY t.id"),
    @NamedQuery(name = "NodeDeviceTie.findByNodeDevice",
            query = "SELECT t FROM NodeDeviceTie t WHERE t.node = :node AND t.device = :device ORDER BY t.id")
})
public class NodeDeviceTie implements Serializable, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @Cascade
    @ManyToOne
    private Node node;

    @Cascade
    @ManyToOne
    private Device device;

    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // Until an id is generated, the key falls back to 0, so every unsaved tie has the same key
        // ("node_device_tie", 0).
        return new Key("node_device_tie", id == null ? 0 : id);
    }

    public Node getNode() {
        return node;
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Ties the node to the device and adds the tie to both sides' ties.
     */
    public NodeDeviceTie with(Node node, Device device) {
        this.node = node;
        this.device = device;
        // A null node or device is stored as is and skips that side's registration; this method
        // only adds, and nothing is removed from a node or device the tie was on before.
        if (node != null) {
            node.getNodeDeviceTies().add(this);
        }
        if (device != null) {
            device.getNodeDeviceTies().add(this);
        }
        return this;
    }
}
