package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a path of a link.
 */
public interface DetachedLinkPath extends DetachedEntity {
}
