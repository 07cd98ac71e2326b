package com.dalvevan.api.vnd.dto.routingconfiguration;

import com.dalvevan.api.dto.DetachedEntity;

/**
 * Detached view of a routing configuration entry.
 */
public interface DetachedRoutingConfiguration extends DetachedEntity {
}
