/*
 * Mutable bean describing one junction connector; JunctionSummary holds a set of these. The
 * connected cable is given as a CableSummary, so its model comes along with it.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;
import com.dalvevan.api.vfd.dto.model.DetachedJunctionConnector;

/**
 * Summary of a connector of a junction: its type, whether equipment is connected to it, and the cable connected to
 * it, if any.
 */
public class JunctionConnectorSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedJunctionConnector connector;

    private DetachedConnectorType connectorType;

    /**
     * Defaults to false until setUsed is called, and is set independently of connectedCable: a
     * connector can be marked used with no cable set, or the reverse.
     */
    private boolean used;

    /**
     * Null when no cable is set.
     */
    private CableSummary connectedCable;

    public DetachedJunctionConnector getConnector() {
        return connector;
    }

    public void setConnector(DetachedJunctionConnector connector) {
        this.connector = connector;
    }

    public DetachedConnectorType getConnectorType() {
        return connectorType;
    }

    public void setConnectorType(DetachedConnectorType connectorType) {
        this.connectorType = connectorType;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public CableSummary getConnectedCable() {
        return connectedCable;
    }

    public void setConnectedCable(CableSummary connectedCable) {
        this.connectedCable = connectedCable;
    }
}
