/*
 * Checked exception for a name that is already bound; Database.bind throws the runtime variant
 * instead.
 */
package com.bralevo.odmg;

public class ObjectNameNotUniqueException extends ODMGException {
    public ObjectNameNotUniqueException() {
        super();
    }

    public ObjectNameNotUniqueException(String s) {
        super(s);
    }
}
