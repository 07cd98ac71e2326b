package com.dalvevan.vnd.vinny;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The state of a deletion plan while Vinny builds it: the entities marked for deletion so far, and
 * a delete command for each, in marking order.
 */
public class DeletionPlanContext
{
    private final Set<Object> deleted = new LinkedHashSet<Object>();
    private final List<VinnyCommand> deleteCommands = new ArrayList<VinnyCommand>();

    /**
     * @return true when the entity is already marked for deletion.
     */
    public boolean isDeleted(Object entity)
    {
        return deleted.contains(entity);
    }

    /**
     * Marks the entity for deletion and plans its delete command. An entity already marked is
     * left as it is.
     */
    public void markAsDeleted(Object entity)
    {
        if (deleted.add(entity))
            deleteCommands.add(new VinnyCommandDelete(entity));
    }

    /**
     * @return the entities marked for deletion, read-only.
     */
    public Set<Object> deletedSet()
    {
        return Collections.unmodifiableSet(deleted);
    }

    /**
     * @return a delete command for each marked entity, in marking order.
     */
    public List<VinnyCommand> getDeleteCommands()
    {
        return new ArrayList<VinnyCommand>(deleteCommands);
    }
}
