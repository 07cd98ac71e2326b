package com.dalvevan.api.vnd.dto.shared;

/**
 * Detached view of a shared-object reference to a facility item.
 */
public interface DetachedSharedObjectVfdItemReference extends DetachedSharedObjectReference {
}
