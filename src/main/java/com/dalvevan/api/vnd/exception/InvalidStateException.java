package com.dalvevan.api.vnd.exception;

/**
 * Thrown when an entity is not in a state that allows the requested operation (e.g. a cable that cannot be routed).
 */
public class InvalidStateException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidStateException(String message) {
        super(message);
    }
}
