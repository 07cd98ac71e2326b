package com.dalvevan.api.vnd.exception;

/**
 * Thrown when an association cannot be made because one already exists (e.g. a device already tied to a node).
 */
public class MultipleAssociationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MultipleAssociationException(String message, Throwable cause) {
        super(message, cause);
    }
}
