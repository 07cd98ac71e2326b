package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudMember;

/**
 * Detached view of a network node; also used as a "bag" that callers fill in to create one.
 */
public interface DetachedNode extends DetachedCloudMember {

    String getNodeType();

    void setName(String name);
}
