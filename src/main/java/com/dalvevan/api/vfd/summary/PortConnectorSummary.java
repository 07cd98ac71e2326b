/*
 * Wraps one port connector with facts filled in after construction: its connector type, whether it
 * is in use and the summary of its cable. Only the connector is fixed by the constructor; the
 * other fields keep their defaults until their setters run.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;

import com.dalvevan.api.vfd.dto.model.DetachedConnectorType;
import com.dalvevan.api.vfd.dto.model.DetachedPortConnector;

/**
 * Summary of a connector of a device port: its type, whether equipment is connected to it, and the cable connected to
 * it, if any.
 */
public class PortConnectorSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedPortConnector connector;

    private DetachedConnectorType connectorType;

    /**
     * False until setUsed(true) is called, so a summary that was never filled in reads as unused.
     */
    private boolean used;

    /**
     * Null while no cable is set.
     */
    private CableSummary connectedCable;

    public PortConnectorSummary(DetachedPortConnector connector) {
        this.connector = connector;
    }

    public DetachedPortConnector getConnector() {
        return connector;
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
