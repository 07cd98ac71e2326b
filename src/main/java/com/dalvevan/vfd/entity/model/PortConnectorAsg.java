/*
 * Persists one link between a port description and a port connector at an index, so a connector
 * can appear in several ports and a port can hold several connectors. with sets both owning
 * references and also adds this object to each side's inverse set, so the loaded graph matches
 * what will be stored. A null side is skipped instead of failing.
 */
package com.dalvevan.vfd.entity.model;

import com.dalvevan.api.vfd.dto.model.DetachedPortConnectorAsg;
import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * Assigns a port connector to a port description at an index.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@NamedQueries({
    @NamedQuery(name = "PortConnectorAsg.getAll", query = "SELECT a FROM PortConnectorAsg a")
})
public class PortConnectorAsg implements DetachedPortConnectorAsg, Keyed {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue
    private Long id;

    @ManyToOne
    private PortDescription portDescription;

    @ManyToOne
    private PortConnector portConnector;

    // The index is stored in the asgIndex column exactly as given, with no range check.
    @Column(name = "asgIndex")
    private int index;

    /**
     * Sets the port, the connector and its index, and adds this assignment to both.
     */
    public PortConnectorAsg with(PortDescription portDescription, PortConnector portConnector, int index) {
        this.portDescription = portDescription;
        this.portConnector = portConnector;
        this.index = index;
        if (portDescription != null) {
            portDescription.getPortConnectorAsgs().add(this);
        }
        if (portConnector != null) {
            portConnector.getPortConnectorAsgs().add(this);
        }
        return this;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public Key getKey() {
        // An unsaved assignment has a null id and gets key number 0.
        return new Key("port_connector_asg", id == null ? 0 : id);
    }

    public PortDescription getPortDescription() {
        return portDescription;
    }

    public PortConnector getPortConnector() {
        return portConnector;
    }

    public int getIndex() {
        return index;
    }
}
