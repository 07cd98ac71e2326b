package com.dalvevan.vnd.vinny;

import javax.persistence.EntityManager;

/**
 * Marks a file-store entry of a deleted entity for removal. Executing it changes nothing in the
 * database; Vinny removes the file by the id once the command has run.
 */
public class VinnyCommandRemoveFilestoreRef extends VinnyCommand
{
    private final Long filestoreRefId;

    public VinnyCommandRemoveFilestoreRef(Long filestoreRefId)
    {
        this.filestoreRefId = filestoreRefId;
    }

    public Long getFilestoreRefId()
    {
        return filestoreRefId;
    }

    @Override
    public void execute(EntityManager em)
    {
        // nothing to do in the database
    }

    @Override
    public String toString()
    {
        return "RemoveFilestoreRef " + filestoreRefId;
    }
}
