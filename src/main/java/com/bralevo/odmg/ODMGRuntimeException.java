package com.bralevo.odmg;

/**
 * Base class for all ODMG runtime exceptions
 */
public class ODMGRuntimeException extends RuntimeException {
    /**
     * Constructs an instance
     */
    public ODMGRuntimeException() {
        // Root of the unchecked ODMG exceptions.
        super();
    }

    /**
     * Constructs an instance with the specified message
     */
    public ODMGRuntimeException(String s) {
        super(s);
    }
}
