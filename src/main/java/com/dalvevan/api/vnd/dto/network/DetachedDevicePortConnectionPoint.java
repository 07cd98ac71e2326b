package com.dalvevan.api.vnd.dto.network;

/**
 * Detached view of a connection point on a device port.
 */
public interface DetachedDevicePortConnectionPoint extends DetachedConnectionPoint {
}
