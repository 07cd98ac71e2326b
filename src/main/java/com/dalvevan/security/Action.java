package com.dalvevan.security;

import com.dalvevan.security.facts.FactKeyResolver;

/**
 * Something a user wants to do that the security rules must allow. An action carries facts (the
 * entities it touches); before it is checked, those facts are resolved to the current entities.
 */
public interface Action
{
    /**
     * Replaces each fact that is a key or a keyed entity by the entity the resolver finds for it.
     * The action is changed in place.
     *
     * @param resolver looks the entities up.
     */
    void resolveFactKeys(FactKeyResolver resolver);
}
