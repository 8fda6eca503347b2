/*
 * Unchecked exception from Database.bind when the session rejects the name because it is already
 * bound.
 */
package com.bralevo.odmg;

public class ObjectNameNotUniqueRuntimeException extends ODMGRuntimeException {
    public ObjectNameNotUniqueRuntimeException() {
        super();
    }

    public ObjectNameNotUniqueRuntimeException(String s) {
        super(s);
    }
}
