/*
 * Subclass of QueryException, so a handler for QueryException also catches this one.
 */
package com.bralevo.odmg;

public class QueryInvalidException extends QueryException {
    public QueryInvalidException() {
        super();
    }

    public QueryInvalidException(String msg) {
        super(msg);
    }
}
