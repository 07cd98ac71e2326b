package com.dalvevan.vnd;

import com.dalvevan.api.vnd.Keyed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is a name-to-list of values pair.
 */
public class NameKeyedListPair extends NameKeyedPair
{
    /** The list of values keyed by the given name. */
    public List<Keyed> keyedList;

    /**
     * Copies only the Keyed elements of list, in order, and drops the rest. The inherited value is
     * always null. A null list throws NullPointerException at list.size().
     */
    public NameKeyedListPair(
            String name,
            Collection list)
    {
        super(name, null);
        this.keyedList = new ArrayList<Keyed>(list.size());
        for (Object obj : list)
            if (obj instanceof Keyed)
                keyedList.add((Keyed)obj);
    }

    @Override
    public String toString()
    {
        return new StringBuilder()
                .append("NameKeyedListPair {") //NON-NLS
                .append(name)
                .append(", ") //NON-NLS
                .append("[keyedList=")
                .append(keyedList)
                .append("]}") //NON-NLS
                .toString();
    }
}
