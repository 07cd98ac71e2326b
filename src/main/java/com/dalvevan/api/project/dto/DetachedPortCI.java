package com.dalvevan.api.project.dto;

/**
 * Detached view of a change impact on a port of a device.
 */
public interface DetachedPortCI extends DetachedChangeImpact {
}
