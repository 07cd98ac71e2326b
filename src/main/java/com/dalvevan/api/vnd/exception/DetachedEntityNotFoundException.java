package com.dalvevan.api.vnd.exception;

/**
 * Thrown when no persistent entity matches a detached entity (or its id or name) that the caller passed in.
 */
public class DetachedEntityNotFoundException extends NotFoundException {

    private static final long serialVersionUID = 1L;

    public DetachedEntityNotFoundException(String message) {
        super(message);
    }
}
