/*
 * Checked exception from ODMGSession.connectDatabase when the database is already connected to the
 * transaction.
 */
package com.bralevo.odmg;

public class DatabaseConnectException extends ODMGException {
    public DatabaseConnectException() {
        super();
    }

    public DatabaseConnectException(String s) {
        super(s);
    }
}
