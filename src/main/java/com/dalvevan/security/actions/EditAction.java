package com.dalvevan.security.actions;

import com.dalvevan.api.vnd.Property;

/**
 * Changing an aspect (e.g. "property") of an entity, with the value before and, when known, after
 * the change.
 */
public class EditAction extends GenericAction
{
    private static final String NAME = "edit";

    /**
     * @param target the entity edited.
     * @param aspect what of it is edited, e.g. "property".
     */
    public EditAction(Object target, String aspect)
    {
        super(NAME);
        setFact("target", target);
        setFact("aspect", aspect);
    }

    /**
     * @param property the value before the change.
     * @return this action.
     */
    public EditAction before(Property property)
    {
        setFact("before", property);
        return this;
    }

    /**
     * @param property the value after the change.
     * @return this action.
     */
    public EditAction after(Property property)
    {
        setFact("after", property);
        return this;
    }
}
