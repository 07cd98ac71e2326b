package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;

/**
 * Detached view of a site, a location that groups network nodes.
 */
public interface DetachedSite extends DetachedCloudElement {
}
