/*
 * Unchecked exception from Transaction.begin on an open transaction, and from Database close or
 * finalize.
 */
package com.bralevo.odmg;

public class TransactionInProgressException extends ODMGRuntimeException {
    public TransactionInProgressException() {
        super();
    }

    public TransactionInProgressException(String s) {
        super(s);
    }
}
