package com.dalvevan.api.project.dto;

/**
 * Detached view of a change impact on a cloud element.
 */
public interface DetachedCloudElementCI extends DetachedChangeImpact {
}
