/*
 * Unchecked exception from Transaction constructors and setup when the transaction's first
 * database is not open.
 */
package com.bralevo.odmg;

public class TransactionDatabaseClosedException extends ODMGRuntimeException {
    public TransactionDatabaseClosedException() {
        super();
    }

    public TransactionDatabaseClosedException(String s) {
        super(s);
    }
}
