/*
 * Builds a fixed lookup table from numeric adapter error codes to readable messages, and formats
 * those messages for exceptions and logs. The static initializer fills the table once, when the
 * class is initialized, and several messages embed values from JCAConstants, such as the
 * 31-character length limit. The getErrorString overloads look up a code and, depending on the
 * overload, append caller details and the stack trace of a nested Throwable. Each stored message
 * has the form NAME:code::text, so the code can be read back from the message itself.
 */
package com.bralevo.connector.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * ErrorConstants class has the error messages used in the adapter classes.
 *
 */
public class ErrorConstants {

    /**
     * Keys are Integer-boxed error codes and values are message Strings. The table is filled only
     * in the static block below and afterwards is only read, so it is fully populated before any
     * getErrorString call can run.
     */
    private static Hashtable errorTable = new Hashtable();
    
    /**
     * Each constant is the table key for its message and matches the number written after the name
     * in that message text.
     */
    public static final int EJC_INVALID_URL = 14001;
    public static final int EJC_INVALID_LOCKMODE = 14002;
    public static final int EJC_INVALID_ZAP_THRESHOLD = 14003;
    public static final int EJC_INVALID_LOG_LEVEL = 14005;
    public static final int EJC_INVALID_CONFIG_MAN = 14006;
    public static final int EJC_INVALID_SESSION_TYPE = 14007;
    public static final int EJC_INVALID_OPTIONS = 14008;
    public static final int EJC_INVALID_USERNAME = 14009;
    public static final int EJC_INVALID_PASSWORD = 14010;
    public static final int EJC_INVALID_CONNDBS = 14011;
    public static final int EJC_INVALID_BRANCH_NAME = 14012;
    public static final int EJC_NOT_SUPPORTED = 14013;
    public static final int EJC_DIFF_SESSTYPE = 14014;
    public static final int EJC_ILLEGAL_ARGTYPE = 14015;
    public static final int EJC_INVALID_DBCON = 14016;
    public static final int EJC_CONFIGMAN_EX = 14017;
    public static final int EJC_INVALID_MAN_CON_STATE = 14018;
    public static final int EJC_INVALID_AUTH_INFO = 14019;
    public static final int EJC_INVALID_TX_CONTEXT = 14020;
    public static final int EJC_BAD_SESSION = 14021;
    public static final int EJC_TX_IN_PROGRESS = 14022;
    public static final int EJC_CONN_CLOSED = 14023;
    public static final int EJC_REG_ERROR = 14024;
    public static final int EJC_ROLLBACK_DURING_COMMIT = 14025;
    public static final int EJC_INVALID_LOG_STRING = 14026;
    public static final int EJC_CLEANUP_FAIL = 14027;
    public static final int EJC_ALREADY_IN_SESSION = 14028;
    public static final int EJC_INVALID_CON_OBJ = 14029;
    public static final int EJC_DESTROY_FAIL = 14030;
    public static final int EJC_NULL_RES = 14031;
    public static final int EJC_INVALID_TX_MODE = 14032;
    public static final int EJC_TX_NOT_STARTED = 14033;
    public static final int EJC_INIT_SESS_ERROR = 14034;
    public static final int EJC_INIT_LOG_ERROR = 14035;
    public static final int EJC_NULL_CM = 14036;
    public static final int EJC_NULL_UTIL = 14037;
    public static final int EJC_CONN_INVALID = 14038;
    public static final int EJC_INIT_INIT_ERROR = 14039;
    public static final int EJC_INVALID_LOG_FILE_NAME = 14040;
    public static final int EJC_INVALID_NUM_SESSIONS = 14041;
    public static final int EJC_INIT_CUSTOM_SESS_ERROR = 14042;
    public static final int EJC_INVALID_SHARED_OPT = 14043;
    public static final int EJC_INVALID_INIT_SHARED_SESS = 14044;
    public static final int EJC_INVALID_CONN_POOL_NAME = 14045;

    static {
        // The max-length limit is concatenated in when the class is initialized, so with
        // MAX_LENGTH at 31 the stored text ends "exceed 31 chars in length".
        errorTable.put(new Integer(EJC_INVALID_URL), 
            new String("EJC_INVALID_URL:14001::ConnectionURL cannot be null "
                        +"or empty or exceed " + JCAConstants.MAX_LENGTH 
                        + " chars in length"));
        // Lists the three lock modes and the default, giving "NOLOCK, WLOCK, ULOCK and RLOCK".
        errorTable.put(new Integer(EJC_INVALID_LOCKMODE),
            new String("EJC_INVALID_LOCKMODE:14002::Valid values for session "
                        + "lockmode are " + JCAConstants.LOCKMODE_NOLOCK 
                        + ", " + JCAConstants.LOCKMODE_WLOCK
                        + ", " + JCAConstants.LOCKMODE_ULOCK
                        + " and "+ JCAConstants.DEF_LOCKMODE));
        errorTable.put(new Integer(EJC_INVALID_ZAP_THRESHOLD),
            new String("EJC_INVALID_ZAP_THRESHOLD:14003::" 
            + "Invalid configuration for zap threshold policy"));
        errorTable.put(new Integer(EJC_INVALID_LOG_LEVEL),
            new String("EJC_INVALID_LOG_LEVEL:14005::Valid values for LogLevel"
                        + " are " + JCAConstants.LOG_LEVEL_OFF
                        + ", " + JCAConstants.LOG_LEVEL_DEBUG
                        + " or " + JCAConstants.LOG_LEVEL_VERBOSE + " only"));
        errorTable.put(new Integer(EJC_INVALID_CONFIG_MAN),
            new String("EJC_INVALID_CONFIG_MAN:14006::ConfigManagerName cannot"
                        + " be an empty string and should implement "
                        + "com.bralevo.connector.common.ConfigManager interface"));
        // The text also accepts a custom session class name, and says that SHARED_SESSION cannot
        // be combined with XA transaction support.
        errorTable.put(new Integer(EJC_INVALID_SESSION_TYPE),
            new String("EJC_INVALID_SESSION_TYPE:14007::Valid values for SessionType"
                        + " are " + JCAConstants.SESSION_TYPE_FUND  + ", "
                        + JCAConstants.DEF_SESSION_TYPE + ", "
                        + JCAConstants.SESSION_TYPE_SHARED 
                        + " or a classname representing the custom implementation of FundSession. "
                        + "Note: SHARED_SESSION is not a valid option for adapter with XATransaction support."));
        // The four option keywords may be combined in a comma-separated list, as in
        // "READ,OPTIMISTIC".
        errorTable.put(new Integer(EJC_INVALID_OPTIONS),
            new String("EJC_INVALID_OPTIONS:14008::Valid values for SessionOptions "
                        + "are the comma separated "
                        + "combination of " + JCAConstants.DEF_SESS_OPT 
                        + ", " + JCAConstants.SESS_OPT_OPT
                        + ", " + JCAConstants.SESS_OPT_READ
                        + ", " + JCAConstants.SESS_OPT_READ_WRITE));
        errorTable.put(new Integer(EJC_INVALID_USERNAME),
            new String("EJC_INVALID_USERNAME:14009::UserName length cannot be "
                        + "more than " + JCAConstants.MAX_LENGTH + " chars"));
        errorTable.put(new Integer(EJC_INVALID_PASSWORD),
            new String("EJC_INVALID_PASSWORD:14010::Password length cannot be "
                        + "more than " + JCAConstants.PASSWORD_LENGTH 
                        + " chars"));
        errorTable.put(new Integer(EJC_INVALID_CONNDBS),
            new String("EJC_INVALID_CONNDBS:14011::Invalid configuration for "
                        + "connected databases"));
        errorTable.put(new Integer(EJC_INVALID_BRANCH_NAME),
            new String("EJC_INVALID_BRANCH_NAME:14012::Invalid configuration for"
                      +" XA BranchName, cannot be empty or greater than " 
                      + JCAConstants.MAX_LENGTH + " chars in length")); 
        errorTable.put(new Integer(EJC_NOT_SUPPORTED),
            new String("EJC_NOT_SUPPORTED:14013::Operation is not supported"));
        errorTable.put(new Integer(EJC_DIFF_SESSTYPE),
            new String("EJC_DIFF_SESSTYPE:14014::Session type is different "
                        + "from TransSession"));
        // The text ends with "Illegal argument: ", so callers usually pass the offending argument
        // as details and get "Illegal argument:  [x]".
        errorTable.put(new Integer(EJC_ILLEGAL_ARGTYPE),
            new String("EJC_ILLEGAL_ARGTYPE:14015::Illegal argument: "));
        errorTable.put(new Integer(EJC_INVALID_DBCON),
            new String("EJC_INVALID_DBCON:14016::Invalid database connection"));
        errorTable.put(new Integer(EJC_CONFIGMAN_EX),
            new String("EJC_CONFIGMAN_EX:14017::Unable to create Configuration "
            			+"Manager"));
        errorTable.put(new Integer(EJC_INVALID_MAN_CON_STATE),
            new String("EJC_INVALID_MAN_CON_STATE:14018::Invalid state of ManagedConnection, "
            			+"ManagedConnection has already been destroyed"));
        errorTable.put(new Integer(EJC_INVALID_AUTH_INFO),
            new String("EJC_INVALID_AUTH_INFO:14019::Invalid authentication information"
                        +"passed, reauthentication is not supported by the "
                        +"resource adapter"));
        errorTable.put(new Integer(EJC_INVALID_TX_CONTEXT),
            new String("EJC_INVALID_TX_CONTEXT:14020::No active local transaction"));
        errorTable.put(new Integer(EJC_BAD_SESSION),
            new String("EJC_BAD_SESSION:14021::Bad Session: Connection to the "
                        + "database is no more valid"));
        errorTable.put(new Integer(EJC_TX_IN_PROGRESS),
            new String("EJC_TX_IN_PROGRESS:14022::Already associated with an "
                    + "active local or JTA transaction"));
        errorTable.put(new Integer(EJC_CONN_CLOSED),
            new String("EJC_CONN_CLOSED:14023::Connection has been already closed"));
        errorTable.put(new Integer(EJC_REG_ERROR),
            new String("EJC_REG_ERROR:14024::Unable to register resource with "
                        + "the server"));
        errorTable.put(new Integer(EJC_ROLLBACK_DURING_COMMIT),
            new String("EJC_ROLLBACK_DURING_COMMIT:14025::This transaction "
                        + "has been rolled back"));
        errorTable.put(new Integer(EJC_INVALID_LOG_STRING),
            new String("EJC_INVALID_LOG_STRING:14026::Invalid log string "
                + "syntax: Valid syntax for log string is of type LOCAL=OFF;XA=DEBUG"));
        errorTable.put(new Integer(EJC_CLEANUP_FAIL),
            new String("EJC_CLEANUP_FAIL:14027::" 
                        + " Unable to do resource cleanup"));
        errorTable.put(new Integer(EJC_ALREADY_IN_SESSION),
            new String("EJC_ALREADY_IN_SESSION:14028::Current thread is already "
                       + "attached to the session, either the session has not "
                       + "been released by the client or it's a nested local "
                       + "transaction"));
        errorTable.put(new Integer(EJC_INVALID_CON_OBJ),
            new String("EJC_INVALID_CON_OBJ:14029::" 
                        + "Invalid connection object"));
        errorTable.put(new Integer(EJC_DESTROY_FAIL),
            new String("EJC_DESTROY_FAIL:14030::" 
                        + " Unable to destroy the resources"));
        errorTable.put(new Integer(EJC_NULL_RES),
            new String("EJC_NULL_RES:14031::" 
                        + "Resource cannot be null"));
        // The mode names are written in as literal words, not as the numeric LOCAL_MODE and
        // XA_MODE values from JCAConstants.
        errorTable.put(new Integer(EJC_INVALID_TX_MODE),
            new String("EJC_INVALID_TX_MODE:14032::" 
                        + "Tx mode can be " + "LOCAL_MODE" + " or " 
                        + "XA_MODE" + " only"));
        errorTable.put(new Integer(EJC_TX_NOT_STARTED),
            new String("EJC_TX_NOT_STARTED:14033::Invalid connection call, "
        			+"transaction has not been started yet."));
		errorTable.put(new Integer(EJC_INIT_SESS_ERROR),
		    new String("EJC_INIT_SESS_ERROR:14034::"
					+ "Error initializing the session."));    				        
		errorTable.put(new Integer(EJC_INIT_LOG_ERROR),
		    new String("EJC_INIT_LOG_ERROR:14035::" 
			                        + "Error initializing JCALog ."));			                        
		errorTable.put(new Integer(EJC_NULL_CM),
		    new String("EJC_NULL_CM:14036::" 
			                        + "ConnectionManager cannot be null."));			                        
		errorTable.put(new Integer(EJC_NULL_UTIL),
		    new String("EJC_NULL_UTIL:14037::" 
			                        + "Util cannot be null."));
        errorTable.put(new Integer(EJC_CONN_INVALID),
            new String("EJC_CONN_INVALID:14038::" + "Connection has been invalidated"
                        +" during cleanup of ManagedConnection"));   
        errorTable.put(new Integer(EJC_INIT_INIT_ERROR),
            new String("EJC_INIT_INIT_ERROR:14039::" 
                                    + "Error loading Initializer."));
        errorTable.put(new Integer(EJC_INVALID_LOG_FILE_NAME),
            new String("EJC_INVALID_LOG_FILE_NAME:14040::" + "Invalid log file name."));   
        errorTable.put(new Integer(EJC_INVALID_NUM_SESSIONS),
            new String("EJC_INVALID_NUM_SESSIONS:14041::Invalid number specifed for the connections."));
        errorTable.put(new Integer(EJC_INIT_CUSTOM_SESS_ERROR),
            new String("EJC_INIT_CUSTOM_SESS_ERROR:14042::Error initializing custom session class. Custom session class should extend FundSession and have a constructor with java.util.Properties argument."));
        // Lists every lock mode and session option that is rejected together with
        // SESSION_TYPE_SHARED.
        errorTable.put(new Integer(EJC_INVALID_SHARED_OPT),
            new String("EJC_INVALID_SHARED_OPT:14043::LockModes " 
                          + JCAConstants.LOCKMODE_ULOCK
                          + ", " + JCAConstants.LOCKMODE_WLOCK
                          + ", " + JCAConstants.LOCKMODE_NOLOCK
                          + " and SessionOptions "
                          + JCAConstants.SESS_OPT_READ_WRITE
                          + ", " + JCAConstants.DEF_SESS_OPT
                          + ", " + JCAConstants.SESS_OPT_OPT
                          + " cannot be used with " + JCAConstants.SESSION_TYPE_SHARED
                          + " type."));
        errorTable.put(new Integer(EJC_INVALID_INIT_SHARED_SESS),
            new String("EJC_INVALID_INIT_SHARED_SESS:14044::Invalid "
                + "initialization of shared session, shared session already exists."));
        errorTable.put(new Integer(EJC_INVALID_CONN_POOL_NAME),
            new String("EJC_INVALID_CONN_POOL_NAME:14045::ConnectionPoolName, if specified, cannot be null or empty or exceed " 
            		+ JCAConstants.MAX_LENGTH 
                    + " chars in length"));
                   
    }

    /**
     * For an unknown code this returns a single space, not null, so callers can always concatenate
     * the result. For example, getErrorString(14023) gives "EJC_CONN_CLOSED:14023::Connection has
     * been already closed".
     */
    static public String getErrorString(int errorNum) {
        String errorString = (String)errorTable.get(new Integer(errorNum));
        return (errorString == null) ?  " " : errorString;
    }

    /**
     * Details are appended in square brackets, so (14013, "commit") gives
     * "EJC_NOT_SUPPORTED:14013::Operation is not supported [commit]". For an unknown code the
     * result is a single space and the details are dropped.
     */
    static public String getErrorString(int errorNum, String details) {
        String errorString = (String)errorTable.get(new Integer(errorNum));
        return (errorString == null) ?   " " : errorString + " [" + details + "]";
    }

	/**
	 * ex must be non-null, because its stack trace is printed before the lookup result is checked.
	 */
	static public String getErrorString(int errorNum, Throwable ex) {
	    String errorString = (String)errorTable.get(new Integer(errorNum));
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        // Writes the full stack trace into the StringWriter so that it can be embedded in the
        // message string.
        ex.printStackTrace(pw);
		// For an unknown code the nested-exception part is still returned on its own. Otherwise it
		// follows the message after a space and a line break, in the form "msg \n[Nested
		// Exception: trace]".
		return errorString == null ? "\n[Nested Exception: " 
		                        + sw.getBuffer().toString() + "]"
					: errorString + " " + "\n[Nested Exception: " 
			            + sw.getBuffer().toString() + "]";
	}

	/**
	 * Same as the Throwable overload, but the details and the stack trace share one outer bracket.
	 * Unlike the details-only overload, the details are kept even when the code is unknown.
	 */
	static public String getErrorString(int errorNum, Throwable ex, String details) {
	    String errorString = (String)errorTable.get(new Integer(errorNum));
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw, true);
	    ex.printStackTrace(pw);
		// For an unknown code, "x" gives " [x\n[Nested Exception: trace]]". The two closing
		// brackets close first the nested-exception part and then the details part.
		return errorString == null ? " [" + details + "\n[Nested Exception: " 
		           + sw.getBuffer().toString() + "]]"
		           : errorString + " [" + details + "\n[Nested Exception: "
		               + sw.getBuffer().toString() + "]]";
	}

	/**
	 * Returns the code as a decimal string, for example 14017 gives "14017", the same form used as
	 * the error code of ResourceAdapterInternalException in Initializer.
	 */
	static public String getErrorCode(int errorNum) {
		return errorNum+"";
	}
}
