package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a sublink of a link path.
 */
public interface DetachedSublink extends DetachedEntity {
}
