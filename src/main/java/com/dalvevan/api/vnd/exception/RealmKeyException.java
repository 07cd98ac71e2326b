package com.dalvevan.api.vnd.exception;

/**
 * Thrown when a realm key does not name a valid VND entity.
 */
public class RealmKeyException extends Exception {

    private static final long serialVersionUID = 1L;

    public RealmKeyException(String message, Exception cause) {
        super(message, cause);
    }
}
