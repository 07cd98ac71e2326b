package com.dalvevan.api.vnd.exception;

/**
 * Thrown when an entity that a request names cannot be found.
 */
public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
