/*
 * Holds one natively compiled query and forwards parameter binding, lock modes, fetch size,
 * candidate collections and execution to native methods keyed by its query handle. The constructor
 * compiles the query string against the named database with options 0, and every later call reads
 * that stored handle. close disposes the handle and sets it to 0, and finalize does the same
 * inside the session while that session is still active. Execution options are kept only on the
 * Java side, and _execute sends whatever options its caller passes.
 */
package com.bralevo.fund;

import com.bralevo.util.DateTimeConvert;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 *
 * Base class for queries.
 *
 */
public class AbstractQuery {

	private FundSession session;
	private String database;
	private String queryString;

	protected AbstractQuery(FundSession session, String database, String queryString) {
		this.session = session;
		this.queryString = queryString;
		this.database = database;
		// The queryHandle field initializer at the end of the class runs before this constructor
		// body, so the 0L default does not overwrite the handle compiled here.
		this.queryHandle = compile(this.database, this.queryString, 0);
	}

	@Override
	public void finalize() {
		// The session is made current before close and left afterwards, so disposal runs inside
		// it; when the session is no longer active, finalize does nothing.
		if (session.isActive()) {
			session.setSession();
			close();
			session.leaveSession();
		}
	}

	protected void  close() {
		// The zero check and the reset below make repeated close calls harmless: a second call
		// sees 0 and skips disposal.
		if ( queryHandle != 0)
			disposeQueryHandle(queryHandle);
		queryHandle = 0;
	}

	protected String  _getDatabase() {
		return database;
	}

	protected String _getQueryString() {
		return queryString;
	}
	
	protected FundSession _getSession() {
		return session;
	}

	protected  void _setClassLockMode(int mode)
	{
		setClassLockMode(getQueryHandle(), mode);
	}

	protected  int _getClassLockMode()
	{
		return getClassLockMode(getQueryHandle());
	}

	protected void _setInstanceLockMode(int mode)
	{
		setInstanceLockMode(getQueryHandle(), mode);
	}

	protected int _getInstanceLockMode()
	{
		return getInstanceLockMode(getQueryHandle());
	}

	protected void _setFetchSize(int size)
	{
		setFetchSize(getQueryHandle(), size);
	}

	protected int _getFetchSize()
	{
		return getFetchSize(getQueryHandle());
	}

	protected void _setQueryExecutionOptions(QueryExecutionOptions options)
	{
		// Only the Java field changes here; _execute uses its own argument rather than this field.
		this.executionOptions = options;
	}

	protected QueryExecutionOptions _getQueryExecutionOptions()
	{
		return executionOptions;
	}

	protected void _setCandidateCollection(String candidate, Handle[] handles) {
		setCandidateCollection(getQueryHandle(), session, candidate, handles);
	}

	protected Handle[] _getCandidateCollection(String candidate) {
		Handle[] handles = getCandidateCollection(getQueryHandle(), session, candidate);
		return handles;
	}

	/**
	 * Picks the native setter by the runtime type of value; null matches no instanceof test and
	 * falls through to the IllegalArgumentException.
	 */
	protected void  _bind(String parameter, Object value)
	{
		long handle = getQueryHandle();
		if (value instanceof String) {
			setStringParameter(handle, parameter, (String)value);
		} else if (value instanceof Boolean) {
			Boolean bv = (Boolean) value;
			// True binds as the integer 1 and false as 0.
			if (bv.booleanValue() == true)
				setIntegerParameter(handle, parameter, 1);
			else
				setIntegerParameter(handle, parameter, 0);
		} else if (value instanceof Character) {
			// The char is cast to short, so code points above 32767 wrap to negatives; for example
			// char 65535 binds as -1.
			setShortParameter(handle, parameter, (short)((Character)value).charValue());
		} else if (value instanceof Short) {
			setShortParameter(handle, parameter, ((Short)value).shortValue());
		} else if (value instanceof Integer) {
			setIntegerParameter(handle, parameter, ((Integer)value).intValue());
		} else if (value instanceof Long) {
			setLongParameter(handle, parameter, ((Long)value).longValue());
		} else if (value instanceof Float) {
			setFloatParameter(handle, parameter, ((Float)value).floatValue());
		} else if (value instanceof Double) {
			setDoubleParameter(handle, parameter, ((Double)value).doubleValue());
		} else if (value instanceof Date) {
			// The three java.sql types are tested before java.util.Date because each of them
			// extends it; dates and times bind as int values and timestamps as long values from
			// DateTimeConvert.
			setIntegerParameter(handle, parameter, DateTimeConvert.sql_Date_to_o_date((Date)value));
		} else if (value instanceof Time) {
			setIntegerParameter(handle, parameter, DateTimeConvert.Time_to_o_time((Time)value));
		} else if (value instanceof Timestamp) {
			setLongParameter(handle, parameter, DateTimeConvert.Timestamp_to_o_timestamp((Timestamp)value));
		} else if (value instanceof java.util.Date) {
			// Any other java.util.Date binds as a timestamp long.
			setLongParameter(handle, parameter, DateTimeConvert.util_Date_to_o_timestamp((java.util.Date)value));
		} else if (value instanceof Handle) {
			setObjectParameter(handle, parameter, (Handle) value);
		} else {
			throw new IllegalArgumentException("Value " + value + " cannot be bound to query parameter " + parameter);
		}
	}

	protected long  _execute(QueryExecutionOptions options)
	{
		// Returns whatever the native execute yields for the current handle and the getOptions
		// value of the given options.
		return execute(getQueryHandle(), options.getOptions());
	}

	private long getQueryHandle() {
		// No check is made here, so after close this yields 0.
		return queryHandle;
	}

	protected String _getCandidateClassName() {
		return getCandidateClassName(getQueryHandle(), session);
	}

	protected boolean _getSelectDeep(){
		return getSelectDeep(getQueryHandle(), session);
	}

	private native void disposeQueryHandle(long queryHandle);

	private native long compile(String databaseHandle, String query, long options);

	private native long execute(long queryHandle, long executionOptions);

	private native void setStringParameter(long queryHandle, String name, String parameter);

	private native void setShortParameter(long queryHandle, String name, short parameter);

	private native void setIntegerParameter(long queryHandle, String name, int parameter);

	private native void setLongParameter(long queryHandle, String name, long parameter);

	private native void setFloatParameter(long queryHandle, String name, float parameter);

	private native void setDoubleParameter(long queryHandle, String name, double parameter);

	private native void setObjectParameter(long queryHandle, String name, Handle parameter);

	private native void setClassLockMode(long queryHandle, int lockMode);

	private native int getClassLockMode(long queryHandle);

	private native void setInstanceLockMode(long queryHandle, int lockMode);

	private native int getInstanceLockMode(long queryHandle);

	private native void setFetchSize(long queryHandle, int fetchSize);

	private native int getFetchSize(long queryHandle);

	private native void setCandidateCollection(long queryHandle, FundSession session, String className, Handle[] elemOids);
	private native Handle[]  getCandidateCollection(long queryHandle, FundSession session, String className);

	private native String getCandidateClassName(long queryHandle, FundSession session);

	private native boolean getSelectDeep(long queryHandle, FundSession session);


	/**
	 * Starts as QueryExecutionOptions.defaultOptions() and changes only through
	 * _setQueryExecutionOptions.
	 */
	private QueryExecutionOptions executionOptions = QueryExecutionOptions.defaultOptions();
	/**
	 * 0 means no handle, either before the constructor body runs or after close.
	 */
	private long queryHandle = 0L;

}
