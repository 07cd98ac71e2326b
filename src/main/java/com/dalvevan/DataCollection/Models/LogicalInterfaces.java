package com.dalvevan.DataCollection.Models;

import java.util.ArrayList;

/**
 * The logical interfaces of one device, in the order of its item tree.
 */
public class LogicalInterfaces extends ArrayList<LogicalInterface>
{
    private static final long serialVersionUID = 1L;

    /**
     * @return the position of the first interface whose property has the value, or -1.
     */
    public int indexOf(String property, String value)
    {
        for (int i = 0; i < size(); i++)
        {
            String v = get(i).getProperty(property);
            if (v == null ? value == null : v.equals(value))
                return i;
        }
        return -1;
    }
}
