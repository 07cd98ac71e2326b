package com.dalvevan.api.vnd;

/**
 * A persistence facade for one entity class, as plugins register it: it creates new entities and
 * finds them by id.
 */
public interface EntityFacade {

    /**
     * Creates and persists a new, empty entity.
     */
    Object create();

    /**
     * Finds the entity with the given primary key, or null.
     */
    Object find(Object id);
}
