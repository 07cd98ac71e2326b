package com.dalvevan.vfd;

/**
 * Indicates an error with cabler operations.
 *
 */
public class CablerException extends Exception {


	private static final long serialVersionUID = 1L;

	/**
	 * Only a message constructor exists, so no cause can be chained.
	 */
	public CablerException(String message) {
		super(message);
	}

}
