package com.dalvevan.security.actions;

/**
 * Taking something out of a container.
 */
public class RemoveAction extends GenericAction
{
    private static final String NAME = "remove";

    /**
     * @param subject what is removed.
     */
    public RemoveAction(Object subject)
    {
        super(NAME);
        setFact("subject", subject);
    }

    /**
     * @param container the container the subject leaves.
     * @return this action.
     */
    public RemoveAction from(Object container)
    {
        setFact("container", container);
        return this;
    }
}
