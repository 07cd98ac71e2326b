package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a channel breakdown (parent channel into sub channels).
 */
public interface DetachedChannelBreakdown extends DetachedEntity {
}
