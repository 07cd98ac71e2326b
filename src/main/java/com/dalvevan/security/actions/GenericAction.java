package com.dalvevan.security.actions;

import com.dalvevan.api.vnd.Key;
import com.dalvevan.api.vnd.Keyed;
import com.dalvevan.api.vnd.Property;
import com.dalvevan.security.Action;
import com.dalvevan.security.facts.FactKeyResolver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action identified by its name, with named facts. The subclasses fill in the facts of the
 * usual actions (add, remove, edit, delete, open). Equality is identity, so each instance can be
 * used as its own key in a map of vetos.
 */
public class GenericAction implements Action
{
    /** Fact name of the properties that come with the action. */
    private static final String PROPERTIES = "properties";

    private final String name;

    private final Map<String, Object> facts = new LinkedHashMap<String, Object>();

    /**
     * @param name names the action, e.g. "SecuredApiAccess".
     */
    public GenericAction(String name)
    {
        this.name = name;
    }

    /**
     * @return the action name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the facts by name, in the order they were set.
     */
    public Map<String, Object> getFacts()
    {
        return facts;
    }

    /**
     * Sets a fact, replacing any earlier value of the same name.
     */
    protected void setFact(String factName, Object value)
    {
        facts.put(factName, value);
    }

    /**
     * Adds properties to the facts of this action; properties added earlier are kept.
     *
     * @return this action.
     */
    @SuppressWarnings("unchecked")
    public GenericAction properties(Collection<Property> properties)
    {
        Collection<Property> all = (Collection<Property>) facts.get(PROPERTIES);
        if (all == null)
        {
            all = new ArrayList<Property>();
            facts.put(PROPERTIES, all);
        }
        all.addAll(properties);
        return this;
    }

    @Override
    public void resolveFactKeys(FactKeyResolver resolver)
    {
        for (Map.Entry<String, Object> fact : facts.entrySet())
        {
            Object value = fact.getValue();
            Keyed resolved = null;
            if (value instanceof Key)
                resolved = resolver.findEntity((Key) value);
            else if (value instanceof Keyed)
                resolved = resolver.findEntity((Keyed) value);
            // A fact that cannot be resolved keeps its value.
            if (resolved != null)
                fact.setValue(resolved);
        }
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " [" + name + " " + facts + "]";
    }
}
