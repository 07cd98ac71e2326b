package com.dalvevan.api.vnd.dto.routingconfiguration;

/**
 * Detached view of a BGP neighbor.
 */
public interface DetachedBgpNeighbor extends DetachedRoutingConfiguration {
}
