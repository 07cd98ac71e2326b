package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a network address.
 */
public interface DetachedAddress extends DetachedEntity {
}
