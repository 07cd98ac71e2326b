package com.dalvevan.security.facts;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;

/**
 * Looks up the current entity behind a fact of an action, by key or by a (possibly stale) entity.
 */
public interface FactKeyResolver
{
    /**
     * @return the entity with this key, or null when there is none.
     */
    Keyed findEntity(Key key);

    /**
     * @return the current entity with the key of the given one, or null when there is none.
     */
    Keyed findEntity(Keyed entity);
}
