package com.bralevo.trans;

import com.bralevo.fund.AbstractQuery;
import com.bralevo.fund.Handle;
import com.bralevo.fund.QueryExecutionOptions;
import com.bralevo.fund.VException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Use this class to issue queries to the database using Java Persistence. Each instance of the Query class 
 * represents a distinct query statement. Set properties for the query using various methods 
 * and then issue the query by calling the execute method. The Query interface can be repeatedly 
 * reused.
 */
public class Query extends AbstractQuery {

    /**
     * Every QueryResult returned by execute is kept here, so that close() can close all of them.
     * close(QueryResult) removes a single one.
     */
    private Set queryResults = new HashSet();
    private String className;
    private boolean isSelectDeep = true;

    /**
     * Create a Query object with the specified session and query statement
     * string.
     */
    public Query(TransSession session, String queryString) {
        this(session, session.getDefaultDatabase(), queryString);
    }

    /**
     * Create a Query object with the specified session, database and query
     * statement string.
     */
    public Query(TransSession session, String database, String queryString) {
        super(session, database, queryString);
        // The candidate class and the deep-select flag are read once, here. execute always uses
        // these captured values.
        className = _getCandidateClassName();
        isSelectDeep = _getSelectDeep();
    }

    public void finalize() {
        super.finalize();
    }

    public void close() {
        super.close();
        // The base query is closed first. Each registered result is then closed internally; the
        // set itself is left as it is.
        for (Iterator iter = queryResults.iterator(); iter.hasNext();) {
            QueryResult result = (QueryResult) iter.next();
            result.internalClose();
        }
    }

    protected void close(QueryResult result) {
        // A result that was closed before, or that came from another query, is not in the set. It
        // throws instead of being closed twice.
        if (!queryResults.remove(result)) throw new IllegalArgumentException(
                "Query does not know about this QueryResult");
        result.internalClose();
    }

    public String getDatabase() {
        return super._getDatabase();
    }

    /**
     * Returns this query's query statement string.
     */
    public String getQueryString() {
        return super._getQueryString();
    }

    public TransSession getSession() {
        return (TransSession) super._getSession();
    }

    public Query setClassLockMode(int mode) {
        super._setClassLockMode(mode);
        return this;
    }

    public int getClassLockMode() {
        return super._getClassLockMode();
    }

    public Query setInstanceLockMode(int mode) {
        super._setInstanceLockMode(mode);
        return this;
    }

    public int getInstanceLockMode() {
        return super._getInstanceLockMode();
    }

    public Query setFetchSize(int size) {
        super._setFetchSize(size);
        return this;
    }

    public int getFetchSize() {
        return super._getFetchSize();
    }

    public Query setQueryExecutionOptions(QueryExecutionOptions options) {
        super._setQueryExecutionOptions(options);
        return this;
    }

    public QueryExecutionOptions getQueryExecutionOptions() {
        return super._getQueryExecutionOptions();
    }

    public Query setCandidateCollection(String candidate, Object[] collection) {
        Handle[] handles = getSession().objectsToHandles(collection);
        super._setCandidateCollection(candidate, handles);
        return this;
    }

    public Object[] getCandidateCollection(String candidate) {
        Handle[] handles = super._getCandidateCollection(candidate);
        return getSession().handlesToObjects(handles);
    }

    /**
     * Bind a query parameter to the value specified. If the value is persistent,
     * then the handle of the value is registered as the binding.
     */
    public Query bind(String parameter, Object value) {
        // Persistent values are bound by their handle rather than by the Java object. All other
        // values are bound unchanged.
        if (TransSession.isPersistent(value)) {
            super._bind(parameter, TransSession.objectToHandle(value));
        }
        else {
            super._bind(parameter, value);
        }
        return this;
    }

    /**
     * Execute this query using the current query execution options. Returns a
     * QueryResult representing the result of executing this query.
     */
    public QueryResult execute() {
        return execute(super._getQueryExecutionOptions());
    }

    /**
     * Executes the query with the passed-in QueryExecutionOptions, flushing
     * the session first unless the options say otherwise.
     */
    public QueryResult execute(QueryExecutionOptions options) {
        int legacyQueryOptions = 0;
        Object list = null;

        // Flush-all assigns 64 outright. The deep-select bit is then ORed in, so both can be set
        // (64 | 0x10 = 80).
        if (options.isFlushAll()) legacyQueryOptions = 64;
        if (isSelectDeep) legacyQueryOptions |= 0x10;

        // The pre-flush runs unless flush-none is requested. It is scoped to the candidate class,
        // and its returned list is needed for the matching post-flush.
        if (!options.isFlushNone()) list = getSession().internalSelectPreFlush(
                null, className, legacyQueryOptions);

        long resultHandle = super._execute(options);
        // A zero handle throws before any QueryResult is built. In that case the post-flush for an
        // earlier pre-flush does not run.
        if (resultHandle == 0) throw new VException(9829);

        // The post-flush runs only after a successful execute, and only when the pre-flush
        // produced a list.
        if (list != null) getSession().internalSelectPostFlush(list);

        QueryResult result = new QueryResult(this, resultHandle);
        // Registered so that closing this query also closes the result.
        queryResults.add(result);
        return result;
    }

}
