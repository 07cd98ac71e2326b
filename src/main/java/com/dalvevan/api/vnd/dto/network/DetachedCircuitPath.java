package com.dalvevan.api.vnd.dto.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One segment of a circuit path, as a caller of the connectivity API gives it: its two end
 * bindings, its segment type (e.g. "port-assignment"), the circuit or link that carries it (a
 * carrier circuit takes precedence; both may be null) and the channels it uses on the carrier.
 * A bag the caller fills in.
 */
public class DetachedCircuitPath implements Serializable {

    private static final long serialVersionUID = 1L;

    private DetachedCircuitBinding aBinding;
    private DetachedCircuitBinding zBinding;
    private String segmentType;
    private DetachedCircuit carrierCircuit;
    private DetachedLink carrierLink;
    private List<DetachedCircuitPathChannelAssignment> circuitPathChannelAssignments =
            new ArrayList<DetachedCircuitPathChannelAssignment>();

    public DetachedCircuitBinding getABinding() {
        return aBinding;
    }

    public void setABinding(DetachedCircuitBinding aBinding) {
        this.aBinding = aBinding;
    }

    public DetachedCircuitBinding getZBinding() {
        return zBinding;
    }

    public void setZBinding(DetachedCircuitBinding zBinding) {
        this.zBinding = zBinding;
    }

    public String getSegmentType() {
        return segmentType;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public DetachedCircuit getCarrierCircuit() {
        return carrierCircuit;
    }

    public void setCarrierCircuit(DetachedCircuit carrierCircuit) {
        this.carrierCircuit = carrierCircuit;
    }

    public DetachedLink getCarrierLink() {
        return carrierLink;
    }

    public void setCarrierLink(DetachedLink carrierLink) {
        this.carrierLink = carrierLink;
    }

    public List<DetachedCircuitPathChannelAssignment> getCircuitPathChannelAssignments() {
        return circuitPathChannelAssignments;
    }

    public void setCircuitPathChannelAssignments(List<DetachedCircuitPathChannelAssignment> assignments) {
        this.circuitPathChannelAssignments = assignments;
    }
}
