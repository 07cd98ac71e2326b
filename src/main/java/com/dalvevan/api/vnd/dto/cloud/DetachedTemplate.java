package com.dalvevan.api.vnd.dto.cloud;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a property template contributed by a plugin.
 */
public interface DetachedTemplate extends DetachedEntity {
}
