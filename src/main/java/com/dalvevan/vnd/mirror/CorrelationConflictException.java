/*
 * Checked exception holding only a message, declared by correlation and merge methods.
 */
package com.dalvevan.vnd.mirror;

public class CorrelationConflictException extends Exception {

	private static final long serialVersionUID = 1L;

	public CorrelationConflictException(String msg){
		super(msg);
	}
}
