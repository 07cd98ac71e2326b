package com.dalvevan.traceserver.vnd;

import java.util.Comparator;

/**
 * Entity that is able to compare two tag strings as to whether they are equivalent for the purpose
 * of the current trace.
 */
public interface TagComparator extends Comparator<String> {

}
