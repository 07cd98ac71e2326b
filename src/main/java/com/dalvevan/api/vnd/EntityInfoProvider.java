package com.dalvevan.api.vnd;

/**
 * Supplied by a plugin: tells which application module can open an entity.
 */
public interface EntityInfoProvider {

    /**
     * An application module that can open entities.
     */
    interface Module {
    }

    /**
     * Returns the module that opens the entity, or null if this provider knows none.
     */
    Module getOpenableModule(Keyed entity);
}
