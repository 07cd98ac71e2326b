package com.dalvevan.api.vnd;

/**
 * Selects entities from a list.
 */
public interface EntityFilter {

    /**
     * Whether the entity is kept.
     */
    boolean accept(Object entity);
}
