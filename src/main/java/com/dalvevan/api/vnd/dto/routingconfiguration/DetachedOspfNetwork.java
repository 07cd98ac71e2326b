package com.dalvevan.api.vnd.dto.routingconfiguration;

/**
 * Detached view of an OSPF network.
 */
public interface DetachedOspfNetwork extends DetachedRoutingConfiguration {
}
