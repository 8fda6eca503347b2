/*
 * Checked exception from Database lookup and unbind when a name has no binding, including a null
 * name.
 */
package com.bralevo.odmg;

public class ObjectNameNotFoundException extends ODMGException {
    public ObjectNameNotFoundException() {
        super();
    }

    public ObjectNameNotFoundException(String s) {
        super(s);
    }
}
