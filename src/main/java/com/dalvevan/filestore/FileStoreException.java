/*
 * Checked exception carrying only a message for file store failures.
 */
package com.dalvevan.filestore;

public class FileStoreException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public FileStoreException(String message) {
		super(message);
	}
	
}
