package com.dalvevan.api.security.dto;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of an entity that carries security classifications.
 */
public interface DetachedSecurityObject extends DetachedEntity, Keyed {
}
