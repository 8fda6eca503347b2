package com.bralevo.trans;

import com.bralevo.fund.AbstractQueryResult;
import com.bralevo.fund.Handle;

/**
 * QueryResult represents the results of a query on the database.
 * It only supports forward access and behaves like an iterator.
 */
public class QueryResult extends AbstractQueryResult {

    private Query query;

    /**
     * This constructor is used internally by Query to create a QueryResult. User
     * applications do not need to use this constructor.
     */
    QueryResult(Query query, long resultHandle) {
        // Uses the query's session, so the query must already have one.
        super(query.getSession(), resultHandle);
        this.query = query;
    }

    public boolean isEmpty() {
        return super._isEmpty();
    }

    /**
     * Returns the next row as an Object, or null if there are no more rows.
     */
    public Object next() {
        Object row = null;

        // When there are no more rows, row stays null. A null current row also reads as the end.
        if (_moveNextRow()) row = _getCurrentRow();
        if (row != null) {
            // A single handle becomes its object. A projection row has its handles resolved
            // recursively. Any other value is returned unchanged.
            if (row instanceof Handle) row = query.getSession().handleToObject(
                    (Handle) row);
            else if (row instanceof Object[]) row = resolveRow((Object[]) row);
        }
        return row;
    }

    /**
     * Returns the next batch of rows as an Object array. If there are no more
     * rows then a zero length array is returned.
     * 
     * In non-projections selects, each row is an Object. In projection selects,
     * each row is an Object array.
     */
    public Object[] next(int size) {
        // A shared zero-length array is returned when the base returns null, so callers never
        // receive null.
        Object[] result = emptyArray;

        Object _result = super._nextRows(size);
        // An all-handle batch is converted in one call. A mixed batch is resolved row by row, in
        // place.
        if (_result instanceof Handle[]) result = query.getSession().handlesToObjects(
                (Handle[]) _result);
        else if (_result != null) {
            result = (Object[]) _result;
            for (int row = 0; row < result.length; row++) {
                if (result[row] != null) {
                    if (result[row] instanceof Handle) result[row] = query.getSession().handleToObject(
                            (Handle) result[row]);
                    else if (result[row] instanceof Object[]) result[row] = resolveRow((Object[]) result[row]);
                }
            }
        }

        return result;
    }

    /**
     * Returns all of the rows of the result set as an Object array.
     */
    public Object[] nextAll() {
        // A size of -1 asks the base for all remaining rows.
        return next(-1);
    }

    public Query getQuery() {
        return query;
    }

    public void close() {
        query.close(this);
    }

    public void finalize() {
        // This may run on the finalizer thread, so the session is entered around the close and
        // left afterwards. If the session is inactive, nothing is closed.
        if (query.getSession().isActive()) {
            query.getSession().setSession();
            internalClose();
            query.getSession().leaveSession();
        }
    }

    protected void internalClose() {
        super._internalClose();
    }

    /**
     * Replaces the handles in a row, recursively, with their objects.
     */
    protected Object resolveRow(Object[] row) {
        // A Handle[] cannot hold objects, so a new Object[] is built for it. Any other row is
        // changed in place, and nested arrays are resolved recursively.
        if (row instanceof Handle[]) {
            Object[] res = new Object[row.length];
            for (int elem = 0; elem < row.length; elem++) {
                res[elem] = query.getSession().handleToObject((Handle) row[elem]);
            }
            return res;
        }
        for (int col = 0; col < row.length; col++) {
            if (row[col] instanceof Handle) {
                row[col] = query.getSession().handleToObject((Handle) row[col]);
            }
            else if (row[col] instanceof Object[]) {
                row[col] = resolveRow((Object[]) row[col]);
            }
        }
        return row;
    }

    private static Object[] emptyArray = new Object[0];

}
