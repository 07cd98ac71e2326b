package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a channel rate.
 */
public interface DetachedChannel extends DetachedEntity {

    String getName();
}
