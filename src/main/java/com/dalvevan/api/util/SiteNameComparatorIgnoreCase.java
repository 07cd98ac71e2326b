/*
 * Compares two sites by name with String.compareToIgnoreCase, after placing null names first.
 */
package com.dalvevan.api.util;

import com.dalvevan.api.vnd.dto.network.DetachedSite;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders sites by name, ignoring case. Sites without a name come first.
 */
public class SiteNameComparatorIgnoreCase implements Comparator<DetachedSite>, Serializable {

    private static final long serialVersionUID = 1L;

    @Override
    public int compare(DetachedSite s1, DetachedSite s2) {
        // A null site throws NullPointerException here; only null names are handled.
        String n1 = s1.getName();
        String n2 = s2.getName();
        if (n1 == null) {
            return n2 == null ? 0 : -1;
        }
        if (n2 == null) {
            return 1;
        }
        // This is plain text order, so "site10" sorts before "site2".
        return n1.compareToIgnoreCase(n2);
    }
}
