package com.dalvevan.api.project.dto;

/**
 * Detached view of a change impact on a facility item.
 */
public interface DetachedVfdItemCI extends DetachedChangeImpact {
}
