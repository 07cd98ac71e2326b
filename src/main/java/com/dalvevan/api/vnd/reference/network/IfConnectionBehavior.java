package com.dalvevan.api.vnd.reference.network;

/**
 * How a node's interfaces are connected and shown.
 */
public enum IfConnectionBehavior {
    /** The node's interfaces are connected to each other (grouped). */
    CONNECTED
}
