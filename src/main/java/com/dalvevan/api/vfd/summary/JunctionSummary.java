/*
 * Groups one junction with a set of connector summaries; JunctionArraySummary and
 * JunctionArrayModelSummary each hold sets of these.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;
import java.util.Set;

import com.dalvevan.api.vfd.dto.model.DetachedJunction;

/**
 * Summary of a junction of a junction array (model) with its connectors.
 */
public class JunctionSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedJunction junction;

    /**
     * Null until set. Members are kept apart by identity because JunctionConnectorSummary defines
     * no equals.
     */
    private Set<JunctionConnectorSummary> connectors;

    public DetachedJunction getJunction() {
        return junction;
    }

    public void setJunction(DetachedJunction junction) {
        this.junction = junction;
    }

    public Set<JunctionConnectorSummary> getConnectors() {
        return connectors;
    }

    public void setConnectors(Set<JunctionConnectorSummary> connectors) {
        this.connectors = connectors;
    }
}
