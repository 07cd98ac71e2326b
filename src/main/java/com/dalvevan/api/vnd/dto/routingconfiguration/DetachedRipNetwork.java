package com.dalvevan.api.vnd.dto.routingconfiguration;

/**
 * Detached view of a RIP network.
 */
public interface DetachedRipNetwork extends DetachedRoutingConfiguration {
}
