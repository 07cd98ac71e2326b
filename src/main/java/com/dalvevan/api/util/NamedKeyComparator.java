/*
 * Compares NamedKey objects by extracting each name, mapping a null key to a null name, and
 * delegating to one AlphaNumericComparator built once with the chosen case rule.
 */
package com.dalvevan.api.util;

import com.dalvevan.api.vnd.NamedKey;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders named keys by name with an {@link AlphaNumericComparator}.
 */
public class NamedKeyComparator implements Comparator<NamedKey>, Serializable {

    private static final long serialVersionUID = 1L;

    private final AlphaNumericComparator comparator;

    /**
     * A case-sensitive comparator.
     */
    public NamedKeyComparator() {
        this(true);
    }

    public NamedKeyComparator(boolean caseSensitive) {
        comparator = new AlphaNumericComparator(caseSensitive);
    }

    @Override
    public int compare(NamedKey k1, NamedKey k2) {
        // A null key and a key with a null name both compare as null, sorting before any name and
        // tying with each other. For example, "port2" sorts before "port10", and keys with equal
        // names compare as 0.
        return comparator.compare(k1 == null ? null : k1.getName(), k2 == null ? null : k2.getName());
    }
}
