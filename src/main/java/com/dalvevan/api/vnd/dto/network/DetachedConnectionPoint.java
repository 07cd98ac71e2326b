package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of an interim connection point of a sublink.
 */
public interface DetachedConnectionPoint extends DetachedEntity {
}
