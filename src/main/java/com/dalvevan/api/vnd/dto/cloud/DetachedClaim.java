package com.dalvevan.api.vnd.dto.cloud;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a claim: a named external reservation made up of claim items.
 */
public interface DetachedClaim extends DetachedEntity {
}
