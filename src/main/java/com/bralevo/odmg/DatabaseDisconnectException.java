/*
 * Checked exception from ODMGSession.disconnectDatabase when asked to drop the transaction's
 * default database.
 */
package com.bralevo.odmg;

public class DatabaseDisconnectException extends ODMGException {
    public DatabaseDisconnectException() {
        super();
    }

    public DatabaseDisconnectException(String s) {
        super(s);
    }
}
