package com.dalvevan.api.vfd.dto.library;

import java.io.Serializable;

/**
 * Assigns a connector to a port of a library spec at a position (index) among the port's
 * connectors. The port is null in raw specs.
 */
public class PortConnectorAsgDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private int index;
    private PortDto port;
    private PortConnectorDto connector;

    public PortConnectorAsgDto(int index, PortDto port, PortConnectorDto connector) {
        this.index = index;
        this.port = port;
        this.connector = connector;
    }

    public int getIndex() {
        return index;
    }

    public PortDto getPort() {
        return port;
    }

    public PortConnectorDto getConnector() {
        return connector;
    }
}
