package com.dalvevan.api.vnd.exception;

/**
 * Thrown when an association that an operation needs (e.g. a device's node) does not exist.
 */
public class MissingAssociationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MissingAssociationException(String message, Throwable cause) {
        super(message, cause);
    }
}
