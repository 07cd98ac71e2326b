package com.dalvevan.api.vnd;

/**
 * An {@link EntityFacade} whose entities are {@link Keyed}, so that a {@link Key} of its key type
 * can be resolved to the entity.
 */
public interface KeyedFacade extends EntityFacade {

    @Override
    Keyed find(Object id);
}
