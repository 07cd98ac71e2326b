package com.dalvevan.api.vfd.summary;

import java.util.Set;

/**
 * Summary of a device model with the connectors of all its ports.
 */
public class DeviceModelSummary extends VfdModelSummary {

    private static final long serialVersionUID = 1L;

    private Set<PortConnectorSummary> connectors;

    public Set<PortConnectorSummary> getConnectors() {
        return connectors;
    }

    public void setConnectors(Set<PortConnectorSummary> connectors) {
        this.connectors = connectors;
    }
}
