/*
 * A single merge step that returns a String and may throw CorrelationConflictException.
 */
package com.dalvevan.vnd.mirror;

public interface Reconciler {

	String merge() throws CorrelationConflictException;
}
