package com.dalvevan.api.vnd.exception;

/**
 * Thrown when chassis cannot be stacked: not a stackable model, an incompatible stack type, or a key that is not a chassis or stack.
 */
public class StackException extends Exception {

    private static final long serialVersionUID = 1L;

    public StackException(String message) {
        super(message);
    }
}
