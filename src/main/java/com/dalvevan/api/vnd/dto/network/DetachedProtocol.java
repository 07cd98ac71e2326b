package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a link protocol.
 */
public interface DetachedProtocol extends DetachedEntity {
}
