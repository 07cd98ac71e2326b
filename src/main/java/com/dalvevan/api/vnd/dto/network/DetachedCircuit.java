package com.dalvevan.api.vnd.dto.network;

/**
 * Detached view of a circuit: a link with a circuit id and a number of channels.
 */
public interface DetachedCircuit extends DetachedLink {

    String getCircuitId();

    int getNumberOfChannels();
}
