package com.bralevo.odmg;

// Runtime exception thrown if a transaction leaves a thread
// of which it is not the current transaction
public class NotInTransactionException extends ODMGRuntimeException {
    /**
     * Constructs an instance
     */
    public NotInTransactionException() {
        // Thrown by leave when this transaction is not the thread's current one.
        super();
    }

    /**
     * Constructs an instance with the specified message string
     */
    public NotInTransactionException(String s) {
        super(s);
    }
}
