package com.dalvevan.api.util;

import com.dalvevan.api.vnd.Named;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * Orders objects by name with an {@link AlphaNumericComparator}. The name is taken from
 * {@link Named#getName()}, or else from a public no-argument getName() returning String; objects
 * without a name are ordered by their string form.
 */
public class NamedComparator implements Comparator<Object>, Serializable {

    private static final long serialVersionUID = 1L;

    private final AlphaNumericComparator comparator;

    /**
     * A case-sensitive comparator.
     */
    public NamedComparator() {
        this(true);
    }

    public NamedComparator(boolean caseSensitive) {
        comparator = new AlphaNumericComparator(caseSensitive);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return comparator.compare(nameOf(o1), nameOf(o2));
    }

    private static String nameOf(Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof Named) {
            return ((Named) o).getName();
        }
        try {
            Method m = o.getClass().getMethod("getName");
            if (m.getReturnType() == String.class) {
                return (String) m.invoke(o);
            }
        } catch (Exception e) {
            // no usable getName(): fall through to the string form
        }
        return o.toString();
    }
}
