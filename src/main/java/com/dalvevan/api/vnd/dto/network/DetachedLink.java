package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;

/**
 * Detached view of a logical link between network interfaces.
 */
public interface DetachedLink extends DetachedCloudElement {
}
