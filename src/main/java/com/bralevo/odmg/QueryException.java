/*
 * Checked base exception for query failures; the no-argument constructor relies on the implicit
 * super().
 */
package com.bralevo.odmg;

public class QueryException extends ODMGException {
    public QueryException() {
    }

    public QueryException(String msg) {
        super(msg);
    }
}
