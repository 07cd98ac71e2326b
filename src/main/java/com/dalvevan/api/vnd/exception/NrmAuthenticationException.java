package com.dalvevan.api.vnd.exception;

/**
 * Thrown when a secured API call has no valid session token, or the session's user may not make the call.
 */
public class NrmAuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public NrmAuthenticationException(String message) {
        super(message);
    }
}
