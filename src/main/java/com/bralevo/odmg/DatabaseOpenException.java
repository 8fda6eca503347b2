/*
 * Checked exception from Database.open when a database of that name is already registered as open.
 */
package com.bralevo.odmg;

public class DatabaseOpenException extends ODMGException {
    public DatabaseOpenException() {
        super();
    }

    public DatabaseOpenException(String s) {
        super(s);
    }
}
