/*
 * Unchecked exception from Database bind, lookup and unbind when the database is closed.
 */
package com.bralevo.odmg;

public class DatabaseClosedRuntimeException extends ODMGRuntimeException {
    public DatabaseClosedRuntimeException() {
        super();
    }

    public DatabaseClosedRuntimeException(String s) {
        super(s);
    }
}
