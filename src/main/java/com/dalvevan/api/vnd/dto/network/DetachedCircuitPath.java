package com.dalvevan.api.vnd.dto.network;

import java.io.Serializable;
import java.util.List;

/**
 * One segment of a circuit path, as a caller of the connectivity API gives it: its two end
 * bindings, its segment type (e.g. "port-assignment"), the circuit or link that carries it (a
 * carrier circuit takes precedence; both may be null) and the channels it uses on the carrier.
 */
public interface DetachedCircuitPath extends Serializable {

    DetachedCircuitBinding getABinding();

    DetachedCircuitBinding getZBinding();

    String getSegmentType();

    DetachedCircuit getCarrierCircuit();

    DetachedLink getCarrierLink();

    List<DetachedCircuitPathChannelAssignment> getCircuitPathChannelAssignments();
}
