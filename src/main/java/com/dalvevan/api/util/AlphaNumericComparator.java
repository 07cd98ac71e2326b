package com.dalvevan.api.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders strings the way people expect: runs of digits are compared by their numeric value, so
 * "rack2" comes before "rack10". The other characters are compared as text, with or without
 * regard to case. Null sorts before any string.
 */
public class AlphaNumericComparator implements Comparator<String>, Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean caseSensitive;

    /**
     * A case-sensitive comparator.
     */
    public AlphaNumericComparator() {
        this(true);
    }

    public AlphaNumericComparator(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    @Override
    public int compare(String s1, String s2) {
        if (s1 == s2) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        int i1 = 0;
        int i2 = 0;
        int n1 = s1.length();
        int n2 = s2.length();
        while (i1 < n1 && i2 < n2) {
            char c1 = s1.charAt(i1);
            char c2 = s2.charAt(i2);
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                int e1 = endOfDigits(s1, i1);
                int e2 = endOfDigits(s2, i2);
                int c = compareNumbers(s1.substring(i1, e1), s2.substring(i2, e2));
                if (c != 0) {
                    return c;
                }
                i1 = e1;
                i2 = e2;
            } else {
                if (c1 != c2) {
                    if (!caseSensitive) {
                        c1 = Character.toLowerCase(Character.toUpperCase(c1));
                        c2 = Character.toLowerCase(Character.toUpperCase(c2));
                    }
                    if (c1 != c2) {
                        return c1 < c2 ? -1 : 1;
                    }
                }
                i1++;
                i2++;
            }
        }
        if (i1 < n1) {
            return 1;
        }
        if (i2 < n2) {
            return -1;
        }
        // Equal up to leading zeros (and case, when not case-sensitive): fall back to the plain
        // text order, so that only equal strings compare as equal.
        return caseSensitive ? s1.compareTo(s2) : s1.compareToIgnoreCase(s2);
    }

    private static int endOfDigits(String s, int start) {
        int i = start;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /**
     * Compares two runs of digits by value, whatever their length.
     */
    private static int compareNumbers(String d1, String d2) {
        String t1 = stripLeadingZeros(d1);
        String t2 = stripLeadingZeros(d2);
        if (t1.length() != t2.length()) {
            return t1.length() < t2.length() ? -1 : 1;
        }
        for (int i = 0; i < t1.length(); i++) {
            int v1 = Character.digit(t1.charAt(i), 10);
            int v2 = Character.digit(t2.charAt(i), 10);
            if (v1 != v2) {
                return v1 < v2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static String stripLeadingZeros(String d) {
        int i = 0;
        while (i < d.length() - 1 && Character.digit(d.charAt(i), 10) == 0) {
            i++;
        }
        return d.substring(i);
    }
}
