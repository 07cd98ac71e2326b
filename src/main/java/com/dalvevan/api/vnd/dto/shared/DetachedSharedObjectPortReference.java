package com.dalvevan.api.vnd.dto.shared;

/**
 * Detached view of a shared-object reference to a port of a device.
 */
public interface DetachedSharedObjectPortReference extends DetachedSharedObjectReference {
}
