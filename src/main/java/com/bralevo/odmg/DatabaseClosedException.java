/*
 * Checked exception from Database.close and from ODMGSession connect or disconnect when the
 * database is not open.
 */
package com.bralevo.odmg;

public class DatabaseClosedException extends ODMGException {
    public DatabaseClosedException() {
        super();
    }

    public DatabaseClosedException(String s) {
        super(s);
    }
}
