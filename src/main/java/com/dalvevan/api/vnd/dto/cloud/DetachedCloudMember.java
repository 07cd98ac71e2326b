package com.dalvevan.api.vnd.dto.cloud;

/**
 * Detached view of a cloud element that can belong to clouds.
 */
public interface DetachedCloudMember extends DetachedCloudElement {
}
