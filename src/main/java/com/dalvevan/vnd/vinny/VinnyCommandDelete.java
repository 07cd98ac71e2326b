package com.dalvevan.vnd.vinny;

import javax.persistence.EntityManager;

/**
 * Removes one entity.
 */
public class VinnyCommandDelete extends VinnyCommand
{
    private final Object entity;

    public VinnyCommandDelete(Object entity)
    {
        this.entity = entity;
    }

    public Object getEntity()
    {
        return entity;
    }

    /**
     * A detached entity is merged first so it can be removed.
     */
    @Override
    public void execute(EntityManager em)
    {
        em.remove(em.contains(entity) ? entity : em.merge(entity));
    }

    @Override
    public String toString()
    {
        return "Delete " + entity;
    }
}
