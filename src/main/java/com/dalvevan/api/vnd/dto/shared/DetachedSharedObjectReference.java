package com.dalvevan.api.vnd.dto.shared;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a shared-object reference: an outside system (the referrer) refers to an
 * entity under its own global id.
 */
public interface DetachedSharedObjectReference extends DetachedEntity {

    String getReferrer();

    String getGlobalId();
}
