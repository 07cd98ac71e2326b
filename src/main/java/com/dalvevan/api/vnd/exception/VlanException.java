package com.dalvevan.api.vnd.exception;

/**
 * Thrown when a VLAN cannot be allocated or created.
 */
public class VlanException extends Exception {

    private static final long serialVersionUID = 1L;

    public VlanException(String message) {
        super(message);
    }
}
