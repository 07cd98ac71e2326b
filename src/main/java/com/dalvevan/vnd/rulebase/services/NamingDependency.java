package com.dalvevan.vnd.rulebase.services;

/**
 * Fact the naming rules fill in for an object: which other objects' names depend on its own.
 * By default a change of the object affects the names of all its descendents, whether or not the
 * object's own name changed; the rules narrow that through the two flags.
 */
public class NamingDependency
{
    private final Object object;
    private boolean onlyAffectsIfNameChanged = false;
    private boolean onlyAffectsDirectDecendents = false;

    /**
     * @param object the object whose dependents are asked for.
     */
    public NamingDependency(Object object)
    {
        this.object = object;
    }

    public Object getObject()
    {
        return object;
    }

    /**
     * @return true when dependents need renaming only if the object's name changed.
     */
    public boolean getOnlyAffectsIfNameChanged()
    {
        return onlyAffectsIfNameChanged;
    }

    public void setOnlyAffectsIfNameChanged(boolean onlyAffectsIfNameChanged)
    {
        this.onlyAffectsIfNameChanged = onlyAffectsIfNameChanged;
    }

    /**
     * @return true when only the direct children depend on the name, not all descendents.
     */
    public boolean getOnlyAffectsDirectDecendents()
    {
        return onlyAffectsDirectDecendents;
    }

    public void setOnlyAffectsDirectDecendents(boolean onlyAffectsDirectDecendents)
    {
        this.onlyAffectsDirectDecendents = onlyAffectsDirectDecendents;
    }

    @Override
    public String toString()
    {
        return "NamingDependency [" + object + ", onlyAffectsIfNameChanged=" + onlyAffectsIfNameChanged
                + ", onlyAffectsDirectDecendents=" + onlyAffectsDirectDecendents + "]";
    }
}
