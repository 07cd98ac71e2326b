package com.dalvevan.vnd.vndsu;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders strings by their natural, case-sensitive order; null comes first.
 */
public class StringComparator implements Comparator<String>, Serializable
{
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(String s1, String s2)
    {
        if (s1 == null)
            return s2 == null ? 0 : -1;
        if (s2 == null)
            return 1;
        return s1.compareTo(s2);
    }
}
