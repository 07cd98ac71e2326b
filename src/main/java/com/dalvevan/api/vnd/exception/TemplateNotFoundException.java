package com.dalvevan.api.vnd.exception;

/**
 * Thrown when no template exists for a requested node type.
 */
public class TemplateNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public TemplateNotFoundException(String message) {
        super(message);
    }
}
