package com.dalvevan.api.vnd;

import java.util.Map;

/**
 * Supplied by a plugin: the entity facades for the entity classes and key types the plugin
 * defines.
 */
public interface EntityFacadeProvider {

    /**
     * Returns the facade for the given entity class, or null if this provider has none.
     */
    EntityFacade getFacadeFor(Class entityClass);

    /**
     * The facades of this provider by entity class.
     */
    Map<Class, EntityFacade> getFacadeMap();

    /**
     * The facades of this provider by key type (see {@link Key#getType()}).
     */
    Map<String, KeyedFacade> getFacadeMapByKey();
}
