package com.dalvevan.vnd.vinny;

import java.util.ArrayList;
import java.util.List;

/**
 * What deleting one entity does to one related entity: the commands it needs (its side effects)
 * and whether the related entity is to be deleted as well.
 */
public class TriggerResult
{
    private final Object entity;
    private final List<VinnyCommand> sideEffects = new ArrayList<VinnyCommand>();
    private boolean deleteIndicated = false;

    /**
     * @param entity the related entity this result is about.
     */
    public TriggerResult(Object entity)
    {
        this.entity = entity;
    }

    public Object getEntity()
    {
        return entity;
    }

    /**
     * Adds a command to the side effects, after those added before.
     */
    public void addCommand(VinnyCommand command)
    {
        sideEffects.add(command);
    }

    public List<VinnyCommand> getSideEffects()
    {
        return sideEffects;
    }

    public boolean isDeleteIndicated()
    {
        return deleteIndicated;
    }

    public void setDeleteIndicated(boolean deleteIndicated)
    {
        this.deleteIndicated = deleteIndicated;
    }

    @Override
    public String toString()
    {
        return "TriggerResult [" + entity + (deleteIndicated ? " delete" : "") + " " + sideEffects + "]";
    }
}
