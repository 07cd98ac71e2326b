/*
 * Describes one column the object list view can offer, with all five values fixed by the
 * constructor and only read afterwards. Sorting compares names without regard to case and with
 * null names first; the key decides only when names tie, so "Status" and "status" are ordered by
 * their keys.
 */
package com.dalvevan.vfd.olv;

import java.io.Serializable;

/**
 * A column that the object list view can show: its key, display name, value type, category, and
 * whether it is shown by default. Columns sort by name, then by key.
 */
public class ObjectListViewColumn implements Comparable<ObjectListViewColumn>, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String name;
    private final String type;
    private final String category;
    private final Boolean defaultSelected;

    public ObjectListViewColumn(String key, String name, String type, String category, Boolean defaultSelected)
    {
        this.key = key;
        this.name = name;
        this.type = type;
        this.category = category;
        this.defaultSelected = defaultSelected;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getCategory()
    {
        return category;
    }

    public Boolean getDefaultSelected()
    {
        return defaultSelected;
    }

    @Override
    public int compareTo(ObjectListViewColumn other)
    {
        int c = compare(name, other.name);
        // Example: names "Site" and "site" compare as 0, so keys "b" and "a" put the column keyed
        // "a" first.
        return c != 0 ? c : compare(key, other.key);
    }

    /**
     * A null sorts before any string and two nulls tie, so compare(null, "a") is -1; otherwise
     * case is ignored, so compare("B", "a") is positive.
     */
    private static int compare(String a, String b)
    {
        if (a == null)
            return b == null ? 0 : -1;
        if (b == null)
            return 1;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public String toString()
    {
        // A column is marked default only when defaultSelected is exactly TRUE; a null flag prints
        // the same as false.
        return "ObjectListViewColumn [" + category + ":" + key + " \"" + name + "\" " + type
                + (Boolean.TRUE.equals(defaultSelected) ? " default" : "") + "]";
    }
}
