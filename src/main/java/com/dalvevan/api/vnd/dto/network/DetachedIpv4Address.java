package com.dalvevan.api.vnd.dto.network;

/**
 * Detached view of an IPv4 address.
 */
public interface DetachedIpv4Address extends DetachedAddress {
}
