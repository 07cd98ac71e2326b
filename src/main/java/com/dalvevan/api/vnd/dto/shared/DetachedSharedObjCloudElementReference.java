package com.dalvevan.api.vnd.dto.shared;

/**
 * Detached view of a shared-object reference to a cloud element.
 */
public interface DetachedSharedObjCloudElementReference extends DetachedSharedObjectReference {
}
