/*
 * Holds the adapter's configuration in one untyped key/value map, with typed getters and setters
 * over fixed string keys. The constructor seeds defaults for session type, options, lock mode, log
 * level, session counts and schema evolution, so those getters return a value before any setter
 * runs. The logging properties are the exception: they are not kept in the map but passed straight
 * through to JCALog, so they are not held per instance. The pool sizes stored here are read when a
 * DefaultConnectionManagerImpl builds its session pool.
 */
package com.bralevo.connector.jvi.nonmanaged;

import com.bralevo.connector.common.JCALog;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to store the ConnectionConfig details used by ManagedConnectionFactoryImpl.
 * Provides access methods to configuration properties
 */

public class ConnectionConfig {

    /**
     * Keys are the literal strings used below; values are String, Integer or Boolean, and each
     * getter casts to the type its setter stores.
     */
    private Map   map = new HashMap();

    /**
     * Only the listed keys get defaults; Database, UserName, Password, ConnectedDatabases and
     * ConnectionPoolName stay absent, so their getters return null until set.
     */
    public ConnectionConfig () {
        map.put ("SessionType", "TRANSSESSION");
        map.put ("SessionOptions", "DEFAULT");
        map.put ("LogLevel", "OFF");
        map.put ("LockMode", "RLOCK");
        map.put ("MinNumSessions", new Integer (1));
        map.put ("MaxNumSessions", new Integer (10));
        map.put ("EvolveSchema", new Boolean (false));
    }
	public String getDatabaseName(){
        return (String) map.get ("Database");
	}
	public void setDatabaseName(String databaseName){
        map.put ("Database", databaseName);
	}

	public String getSessionType(){
        return (String) map.get ("SessionType");
	}
	public void setSessionType(String sessionType){
        map.put ("SessionType", sessionType);
	}

	public String getSessionOptions(){
        return (String) map.get ("SessionOptions");
	}
	public void setSessionOptions(String sessionOptions){
        map.put ("SessionOptions", sessionOptions);
	}

	public String getLockMode(){
        return (String) map.get ("LockMode");
	}
	public void setLockMode(String lockMode){
        map.put ("LockMode", lockMode);
	}

	public String getUserName(){
        return (String) map.get ("UserName");
	}
	public void setUserName(String userName){
        map.put ("UserName", userName);
	}

	public String getPassword(){
        return (String) map.get ("Password");
	}
	public void setPassword(String password){
        map.put ("Password", password);
	}

	public boolean getEvolveSchema(){
        Boolean val = (Boolean) map.get ("EvolveSchema");
        // An absent key falls back to false, which matches the value the constructor stores.
        return val != null ? val.booleanValue () : false;
	}
	public void setEvolveSchema(boolean evolveSchema){
        map.put ("EvolveSchema",  new Boolean (evolveSchema));
	}

	public String getConnectedDatabases(){
        return (String) map.get ("ConnectedDatabases");
	}
	public void setConnectedDatabases(String connectedDatabases){
        map.put ("ConnectedDatabases", connectedDatabases);
	}

	public void setMinNumberOfSessions(int minNumSessions){
        map.put("MinNumSessions", new Integer(minNumSessions));
	}
	public int getMinNumberOfSessions(){
        Integer val = (Integer) map.get ("MinNumSessions");
        // An absent key falls back to 1, the same as the constructor default; the max getter below
        // does the same with 10.
        return val != null ? val.intValue () : 1;
	}

	public void setMaxNumberOfSessions(int maxNumSessions){
        map.put("MaxNumSessions", new Integer(maxNumSessions));
	}
	public int getMaxNumberOfSessions(){
        Integer val = (Integer) map.get ("MaxNumSessions");
        return val != null ? val.intValue () : 10;
	}

	public String getConnectionPoolName(){
        return (String) map.get ("ConnectionPoolName");
	}
	public void setConnectionPoolName(String connectionPoolName){
        map.put ("ConnectionPoolName", connectionPoolName);
	}

	/**
	 * The log setters and getters call JCALog's static methods, so a value set through one
	 * ConnectionConfig is also what any other instance reads back.
	 */
	public void setLogFileName(String fileName){
        JCALog.setLogFileName (fileName);
	}
	public String getLogFileName(){
        return JCALog.getLogFileName ();
	}

	public void setLogString(String logString){
        JCALog.setLogString (logString);
	}
	public String getLogString(){
		return JCALog.getLogString ();
	}

	public void setLogWriter(PrintWriter out){
        JCALog.setLogWriter (out);
	}
	public PrintWriter getLogWriter(){
		return JCALog.getLogWriter ();
	}
}
