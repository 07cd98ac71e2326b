/*
 * Orders tags by plain String compareTo, so only identical tags compare as zero.
 */
package com.dalvevan.traceserver.vnd;

public class DefaultTagComparator implements TagComparator {

    @Override
    public int compare(String o1, String o2) {
        return o1.compareTo(o2);
    }

}
