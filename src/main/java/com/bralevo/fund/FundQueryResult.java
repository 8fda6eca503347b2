/*
 * Walks a native query result by handle, returning handles or rows singly or in batches and
 * turning a null batch into a shared empty array. close goes through the owning FundQuery, while
 * finalize closes the result directly inside the session if that session is still active.
 */
package com.bralevo.fund;

public class FundQueryResult extends AbstractQueryResult {

    private FundQuery query;

    protected FundQueryResult(FundQuery query, long resultHandle) {
        super(query.getSession(), resultHandle);
        this.query = query;
	}

    public boolean isEmpty() {
        return _isEmpty();
    }

    public Handle next() {
        return _next();
    }

    /**
     * A null batch becomes the shared zero-length array, so callers need no null check.
     */
    public Handle[] next(int max) {
        Handle[] result = _next(max);
        if (result == null) result = emptyArray;
        return result;
	}

    public Handle[] nextAll() {
         return next(-1);
	}

    public Object nextRow() {
        Object result = null;
        if(_moveNextRow()) {
            result = _getCurrentRow();
        }
        return result;
	}

    public Object[] nextRows(int max) {
        // Handle[] rows are copied into a plain Object[] so that the returned array's runtime type
        // is exactly Object[] and callers can store any object in it.
        Object result = _nextRows(max);
        if (result == null) {
            result = emptyObjects;
        }
        else if (result instanceof Handle[]) {
            Handle[] handles = (Handle[]) result;
            Object [] objects = new Object[handles.length];
            for (int row = 0; row < handles.length; row++) {
               objects[row] = (Object)handles[row];
            	}
            result = objects;
            }
        return (Object[]) result;
	}

    public Object[] allRows() {
        return nextRows(-1);
	}

    public FundQuery getQuery() {
        return query;
	}

    public void close() {
        query.close(this);
	}

    public void finalize() {
        if (query.getSession().isActive()) {
            query.getSession().setSession();
            internalClose();
            query.getSession().leaveSession();
        	}
	} 

    protected void internalClose() {
        _internalClose();
	}

    private static Handle[] emptyArray = new Handle[0];
    private static Object[] emptyObjects = new Object[0];

} // FundQueryResult
