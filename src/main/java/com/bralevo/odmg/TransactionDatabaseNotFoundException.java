/*
 * Unchecked exception from Transaction setup when neither a thread default nor a process default
 * database exists.
 */
package com.bralevo.odmg;

public class TransactionDatabaseNotFoundException extends ODMGRuntimeException {
    public TransactionDatabaseNotFoundException() {
        super();
    }

    public TransactionDatabaseNotFoundException(String s) {
        super(s);
    }
}
