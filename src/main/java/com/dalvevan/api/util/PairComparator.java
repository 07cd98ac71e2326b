/*
 * Compares pairs by passing only their first values to the wrapped comparator. Second values are
 * ignored, so two pairs that differ only in B compare as 0.
 */
package com.dalvevan.api.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders pairs by their first values, with the given comparator.
 */
public class PairComparator implements Comparator<Pair<?, ?>>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Comparator<Object> comparator;

    @SuppressWarnings("unchecked")
    public PairComparator(Comparator<?> comparator) {
        // This is an unchecked cast. The given comparator must accept the pairs' first values, or
        // compare fails with ClassCastException.
        this.comparator = (Comparator<Object>) comparator;
    }

    @Override
    public int compare(Pair<?, ?> p1, Pair<?, ?> p2) {
        return comparator.compare(p1.getA(), p2.getA());
    }
}
