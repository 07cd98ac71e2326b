package com.dalvevan.api.vnd.dto.network;

/**
 * Detached view of a connection point on a junction array.
 */
public interface DetachedJunctionArrayConnectionPoint extends DetachedConnectionPoint {
}
