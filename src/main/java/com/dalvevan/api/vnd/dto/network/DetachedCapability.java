package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a capability of cloud elements.
 */
public interface DetachedCapability extends DetachedEntity {
}
