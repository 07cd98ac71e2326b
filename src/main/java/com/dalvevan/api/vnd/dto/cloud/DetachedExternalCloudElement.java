package com.dalvevan.api.vnd.dto.cloud;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of the record of a cloud element's identity (realm, external id) in an outside system.
 */
public interface DetachedExternalCloudElement extends DetachedEntity {
}
