package com.dalvevan.api.vnd.dto.network;

import com.dalvevan.api.vnd.dto.cloud.DetachedCloudElement;

/**
 * Detached view of a network interface of a node.
 */
public interface DetachedNetworkInterface extends DetachedCloudElement {

    Long getIfNumber();

    void setIfNumber(Long ifNumber);

    Long getBandwidth();
}
