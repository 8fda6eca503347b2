package com.bralevo.odmg;

// Runtime exception thrown if a lock on an object cannot be granted
public class LockNotGrantedException extends ODMGRuntimeException {
    /**
     * Constructs an instance
     */
    public LockNotGrantedException() {
        // Thrown by Transaction.lock when the storage layer refuses the lock.
        super();
    }

    /**
     * Constructs an instance with the specified message
     */
    public LockNotGrantedException(String s) {
        super(s);
    }
}
