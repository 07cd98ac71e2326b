package com.dalvevan.security.actions;

/**
 * Deleting an entity.
 */
public class DeleteAction extends GenericAction
{
    private static final String NAME = "delete";

    /**
     * @param target the entity deleted.
     */
    public DeleteAction(Object target)
    {
        super(NAME);
        setFact("target", target);
    }
}
