/*
 * Extends a link with provisioning data: a circuit id, a type, a channel rate with the number of
 * channels used, and an optional diagram cloud. Lookups match the inherited name or the circuit
 * id, each exactly or case-insensitively and ordered by id; other lookups go by type, by channel
 * or by a list of ids. with() sets the id, name and type in one call and leaves the channel, count
 * and diagram to the setters.
 */
package com.dalvevan.vnd.entity.network;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import com.dalvevan.api.vnd.dto.network.DetachedCircuit;
import com.dalvevan.vnd.entity.cloud.Cloud;

/**
 * A provisioned circuit: a link with a circuit id, a circuit type, a channel rate and the number
 * of channels it occupies, and optionally a cloud holding its diagram.
 */
@Entity
@NamedQueries({
    @NamedQuery(name = "Circuit.getAll", query = "SELECT c FROM Circuit c"),
    @NamedQuery(name = "Circuit.findByIds", query = "SELECT c FROM Circuit c WHERE c.id IN (:ids)"),
    @NamedQuery(name = "Circuit.findByName", query = "SELECT c FROM Circuit c WHERE c.name = :name ORDER BY c.id"),
    @NamedQuery(name = "Circuit.findByNameIgnoreCase",
            query = "SELECT c FROM Circuit c WHERE LOWER(c.name) = LOWER(:name) ORDER BY c.id"),
    @NamedQuery(name = "Circuit.findByCircuitType", query = "SELECT c FROM Circuit c WHERE c.circuitType = :circuitType"),
    @NamedQuery(name = "Circuit.findByChannel", query = "SELECT c FROM Circuit c WHERE c.channel = :channel"),
    @NamedQuery(name = "Circuit.findByCircuitId",
            query = "SELECT c FROM Circuit c WHERE c.circuitId = :circuitId ORDER BY c.id"),
    @NamedQuery(name = "Circuit.findByCircuitIdIgnoreCase",
            query = "SELECT c FROM Circuit c WHERE LOWER(c.circuitId) = LOWER(:circuitId) ORDER BY c.id")
})
public class Circuit extends Link implements DetachedCircuit {

    private static final long serialVersionUID = 1L;

    // A circuit identifier separate from the inherited name; each has its own lookup queries.
    private String circuitId;

    @ManyToOne
    private CircuitType circuitType;

    @ManyToOne
    private Channel channel;

    // Defaults to 0 until set, and is stored as given.
    private int numberOfChannels;

    @ManyToOne
    private Cloud diagramCloud;

    @Override
    public String getCircuitId() {
        return circuitId;
    }

    public void setCircuitId(String circuitId) {
        this.circuitId = circuitId;
    }

    public CircuitType getCircuitType() {
        return circuitType;
    }

    public void setCircuitType(CircuitType circuitType) {
        this.circuitType = circuitType;
    }

    /**
     * The name of the circuit type, or null when the circuit has none.
     */
    public String getCircuitTypeName() {
        return circuitType == null ? null : circuitType.getName();
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public int getNumberOfChannels() {
        return numberOfChannels;
    }

    public void setNumberOfChannels(int numberOfChannels) {
        this.numberOfChannels = numberOfChannels;
    }

    public Cloud getDiagramCloud() {
        return diagramCloud;
    }

    public void setDiagramCloud(Cloud diagramCloud) {
        this.diagramCloud = diagramCloud;
    }

    public Circuit with(String circuitId, String name, CircuitType circuitType) {
        this.circuitId = circuitId;
        // The name is set through the inherited setter because the name field belongs to a
        // superclass.
        setName(name);
        this.circuitType = circuitType;
        return this;
    }
}
