package com.dalvevan.security.actions;

/**
 * Adding something (an entity, a key or a spec name) to a container, or creating it when no
 * container is given.
 */
public class AddAction extends GenericAction
{
    private static final String NAME = "add";

    /**
     * @param subject what is added: an entity, its key, or the name of a spec.
     */
    public AddAction(Object subject)
    {
        super(NAME);
        setFact("subject", subject);
    }

    /**
     * @param container where the subject is added.
     * @return this action.
     */
    public AddAction to(Object container)
    {
        setFact("container", container);
        return this;
    }
}
