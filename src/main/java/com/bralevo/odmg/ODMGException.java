package com.bralevo.odmg;

/**
 * Base class for all ODMG non-runtime exceptions
 */
public class ODMGException extends Exception {
    /**
     * Constructs an instance
     */
    public ODMGException() {
        // Root of the checked ODMG exceptions.
        super();
    }

    /**
     * Constructs an instance with the specified message
     */
    public ODMGException(String s) {
        super(s);
    }
}
