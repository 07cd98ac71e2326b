package com.dalvevan.api.vnd.dto.cloud;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a template property value held by a cloud element.
 */
public interface DetachedProperty extends DetachedEntity {
}
