package com.dalvevan.security.actions;

/**
 * Opening a view of an entity, or a named application such as "equipment library".
 */
public class OpenAction extends GenericAction
{
    private static final String NAME = "open";

    /**
     * @param target the entity or the name of what is opened.
     */
    public OpenAction(Object target)
    {
        super(NAME);
        setFact("target", target);
    }
}
