package com.dalvevan.api.vfd.dto.library;

import java.io.Serializable;

/**
 * Assigns a connector to a cable spec at a position (index) among the cable's connectors. The
 * cable spec is null in raw specs.
 */
public class CableConnectorAsgDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private int index;
    private CableSpecDto cableSpec;
    private CableConnectorDto connector;

    public CableConnectorAsgDto(int index, CableSpecDto cableSpec, CableConnectorDto connector) {
        this.index = index;
        this.cableSpec = cableSpec;
        this.connector = connector;
    }

    public int getIndex() {
        return index;
    }

    public CableSpecDto getCableSpec() {
        return cableSpec;
    }

    public CableConnectorDto getConnector() {
        return connector;
    }
}
