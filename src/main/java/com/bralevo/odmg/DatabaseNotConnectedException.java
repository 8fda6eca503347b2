/*
 * Unchecked exception from ODMGSession.disconnectDatabase when the database was never connected to
 * the transaction.
 */
package com.bralevo.odmg;

public class DatabaseNotConnectedException extends ODMGRuntimeException {
    public DatabaseNotConnectedException() {
        super();
    }

    public DatabaseNotConnectedException(String s) {
        super(s);
    }
}
