package com.dalvevan.api.security.dto;

import com.dalvevan.api.dto.DetachedEntity;
import com.dalvevan.api.vnd.Keyed;

/**
 * Detached view of a classification, a named access-control label.
 */
public interface DetachedClassification extends DetachedEntity, Keyed {

    String getName();
}
