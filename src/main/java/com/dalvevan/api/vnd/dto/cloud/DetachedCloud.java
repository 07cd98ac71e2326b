package com.dalvevan.api.vnd.dto.cloud;

/**
 * Detached view of a cloud, a cloud member that groups other cloud members.
 */
public interface DetachedCloud extends DetachedCloudMember {
}
