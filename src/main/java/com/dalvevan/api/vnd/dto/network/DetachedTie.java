package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a tie, one end of a link on a network interface.
 */
public interface DetachedTie extends DetachedEntity {
}
