/*
 * Gathers what is known about one device port around its fixed port description. The life-cycle
 * object, connector assignments, connector summaries and port types are each set separately after
 * construction and stay null until then. getConnector is a shortcut to the first connector
 * summary.
 */
package com.dalvevan.api.vfd.summary;

import java.io.Serializable;
import java.util.List;

import com.dalvevan.api.vfd.dto.equipment.DetachedLifeCycleObject;
import com.dalvevan.api.vfd.dto.model.DetachedPortConnectorAsg;
import com.dalvevan.api.vfd.dto.model.DetachedPortDescription;
import com.dalvevan.api.vfd.dto.model.DetachedPortType;

/**
 * Summary of a port of a device: its description, its life-cycle state and operational status
 * (through the device port), its connectors and their assignments, and its port types.
 */
public class PortSummary implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DetachedPortDescription port;

    private DetachedLifeCycleObject lifeCycleObject;

    /**
     * Kept apart from portConnectors; nothing here pairs an assignment with a connector summary.
     */
    private List<DetachedPortConnectorAsg> asg;

    private List<PortConnectorSummary> portConnectors;

    private List<DetachedPortType> portTypes;

    public PortSummary(DetachedPortDescription port) {
        this.port = port;
    }

    public DetachedPortDescription getPort() {
        return port;
    }

    public DetachedLifeCycleObject getLifeCycleObject() {
        return lifeCycleObject;
    }

    public void setLifeCycleObject(DetachedLifeCycleObject lifeCycleObject) {
        this.lifeCycleObject = lifeCycleObject;
    }

    public List<DetachedPortConnectorAsg> getAsg() {
        return asg;
    }

    public void setAsg(List<DetachedPortConnectorAsg> asg) {
        this.asg = asg;
    }

    public List<PortConnectorSummary> getPortConnectors() {
        return portConnectors;
    }

    public void setPortConnectors(List<PortConnectorSummary> portConnectors) {
        this.portConnectors = portConnectors;
    }

    /**
     * The port's first connector, or null when it has none.
     */
    public PortConnectorSummary getConnector() {
        // A null list is treated like an empty one. With connectors [a, b] the result is a, and b
        // is reachable only through getPortConnectors.
        return portConnectors == null || portConnectors.isEmpty() ? null : portConnectors.get(0);
    }

    public List<DetachedPortType> getPortTypes() {
        return portTypes;
    }

    public void setPortTypes(List<DetachedPortType> portTypes) {
        this.portTypes = portTypes;
    }
}
