/*
 * Unchecked exception when commit, abort, checkpoint, lock or name binding runs without an open
 * transaction.
 */
package com.bralevo.odmg;

public class TransactionNotInProgressException extends ODMGRuntimeException {
    public TransactionNotInProgressException() {
        super();
    }

    public TransactionNotInProgressException(String s) {
        super(s);
    }
}
