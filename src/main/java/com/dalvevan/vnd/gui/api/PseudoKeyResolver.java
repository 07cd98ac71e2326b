package com.dalvevan.vnd.gui.api;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * Plugin service that resolves keys of types no entity facade is registered for.
 */
public interface PseudoKeyResolver
{
    /**
     * @return the entity for the key, or null when this resolver does not know it.
     */
    Keyed getEntity(Key key);
}
