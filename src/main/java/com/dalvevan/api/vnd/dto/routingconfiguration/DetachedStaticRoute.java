package com.dalvevan.api.vnd.dto.routingconfiguration;

/**
 * Detached view of a static route.
 */
public interface DetachedStaticRoute extends DetachedRoutingConfiguration {
}
