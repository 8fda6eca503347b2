/*
 * Checked exception from Database.open when a name without '@' matches no database entries.
 */
package com.bralevo.odmg;

public class DatabaseNotFoundException extends ODMGException {
    public DatabaseNotFoundException() {
        super();
    }

    public DatabaseNotFoundException(String s) {
        super(s);
    }
}
