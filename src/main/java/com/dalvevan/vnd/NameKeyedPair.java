package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Keyed;

/**
 * A name and the keyed entity it labels, e.g. a relation name and the related element. Pairs are
 * equal when they hold the same entity, whatever the name.
 */
public class NameKeyedPair
{
    /** The label. */
    public String name;

    /** The labelled entity. */
    public Keyed keyed;

    public NameKeyedPair(String name, Keyed keyed)
    {
        this.name = name;
        this.keyed = keyed;
    }

    @Override
    public int hashCode()
    {
        return keyed == null ? 0 : keyed.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof NameKeyedPair))
            return false;
        Keyed other = ((NameKeyedPair) obj).keyed;
        return keyed == null ? other == null : keyed.equals(other);
    }

    @Override
    public String toString()
    {
        return "NameKeyedPair {" + name + ", " + keyed + "}";
    }
}
