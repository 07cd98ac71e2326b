package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a bandwidth choice.
 */
public interface DetachedBandwidth extends DetachedEntity {
}
