package com.dalvevan.api.vnd.exception;

/**
 * Thrown when creating, updating or deleting entities fails.
 */
public class VndPersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public VndPersistenceException(String message) {
        super(message);
    }

    public VndPersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
