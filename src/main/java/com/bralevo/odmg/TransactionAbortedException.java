/*
 * Unchecked ODMG exception, built either with or without a message string.
 */
package com.bralevo.odmg;

public class TransactionAbortedException extends ODMGRuntimeException {
    public TransactionAbortedException() {
        super();
    }

    public TransactionAbortedException(String s) {
        super(s);
    }
}
