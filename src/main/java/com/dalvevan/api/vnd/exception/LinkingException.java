package com.dalvevan.api.vnd.exception;

/**
 * Thrown when two network elements cannot be linked, or a link cannot be created, split or moved.
 */
public class LinkingException extends Exception {

    private static final long serialVersionUID = 1L;

    public LinkingException(String message) {
        super(message);
    }

    public LinkingException(String message, Throwable cause) {
        super(message, cause);
    }
}
