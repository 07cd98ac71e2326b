package com.dalvevan.api.vnd.exception;

/**
 * Thrown when a map model does not fit the facility map it is set on or the map models of the items it contains.
 */
public class InconsistentMapModelException extends Exception {

    private static final long serialVersionUID = 1L;

    public InconsistentMapModelException(String message) {
        super(message);
    }
}
