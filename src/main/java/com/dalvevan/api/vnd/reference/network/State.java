package com.dalvevan.api.vnd.reference.network;

/**
 * The state of a link path: complete as traced, or modified since.
 */
public enum State {
    Complete,
    Modified
}
