package com.bralevo.odmg;

// Runtime exception for writes to a read-only database
public class DatabaseReadOnlyException extends ODMGRuntimeException {
    /**
     * Constructs an instance
     */
    public DatabaseReadOnlyException() {
        // Checked and unchecked ODMG exceptions share the same two constructors.
        super();
    }

    /**
     * Constructs an instance with the specified message
     */
    public DatabaseReadOnlyException(String s) {
        super(s);
    }
}
