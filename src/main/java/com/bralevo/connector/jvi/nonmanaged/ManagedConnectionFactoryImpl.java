/*
 * Implements the JCA ManagedConnectionFactory entry point as a bean whose setters check each
 * property and then store it in a shared ConnectionConfig. A connection factory is built once,
 * either over a new DefaultConnectionManagerImpl made from that config or over a manager the
 * caller supplies, and every later call returns the same instance. Creating or matching managed
 * connections always throws, so sessions come from the connection manager's pool instead. Setters
 * that affect pool size take effect only if they run before the first createConnectionFactory()
 * call, because the pool reads its sizes when it is built. Equality and hashing rest on the config
 * object.
 */
package com.bralevo.connector.jvi.nonmanaged;

import com.bralevo.connector.cci.ConnectionFactoryImpl;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;

import java.io.PrintWriter;
import java.util.Set;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;

/**
 * This class is called by the Application Server to obtain an implementation instances
 * of the ManagedConnectionFactory interface defined by the JCA standard. The application
 * server host uses to the ManagedConnectionFactory instances to create the physical javax.resource.cci.Connection
 * instances.
 * This class also maintains a pool of sessions not
 * based on per connection request
 *
 */

public class ManagedConnectionFactoryImpl implements ManagedConnectionFactory {

	/**
	 * Never null after construction, because both constructors substitute a default config.
	 */
	private ConnectionConfig 	configObject;
    /**
     * Lazily set by the first createConnectionFactory call of either form and never replaced.
     */
    private ConnectionFactory   conFactory;

        /**
         * public no-arg constructor
         */
        public ManagedConnectionFactoryImpl(){
		super();
		configObject = new ConnectionConfig();

	}

	/**
	 * This constructor takes the configuration data; a null value means the defaults.
	 */
	public ManagedConnectionFactoryImpl(ConnectionConfig configObject){
		super();
        if (configObject == null)
	    	this.configObject =  new ConnectionConfig();
        else
            this.configObject = configObject;
	}
	/**
	 * This method is called by the application to obtain a new  
     * instance of connection factory. This factory provides a logical handle
     * to a connection.
	 */
	public Object createConnectionFactory() throws ResourceException {
        // The pool is built here, reading the min and max session counts from the config at that
        // moment. Once the factory exists, later changes to those counts do not resize it.
        if(conFactory == null) {
            conFactory = new ConnectionFactoryImpl(this,
												 new DefaultConnectionManagerImpl(configObject));
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl"," created connection factory ");
	}
        return conFactory;
	}

	/**
	 * This method is called by the application to obtain a new 
     * instance of connection factory. This factory provides a logical handle
     * to a connection.
	 */
	public Object createConnectionFactory(ConnectionManager cxManager) {
		// If a factory was already created, the given cxManager is ignored and the cached factory,
		// bound to its original manager, is returned.
		if (conFactory == null) {
                conFactory = new ConnectionFactoryImpl(this, cxManager);
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl"," created connection factory ");
	}

	return conFactory;
	}

	/**
	 * Not supported; connection pooling is left to the connection manager.
     * @throws NotSupportedException always
	 */

	public ManagedConnection createManagedConnection(Subject subject,
                                                         ConnectionRequestInfo
                                                         cxRequestInfo)
            throws ResourceException {
            // Throwing here means a container that tries to pool managed connections itself cannot
            // use this factory.
            throw new NotSupportedException(ErrorConstants.getErrorString(14013, toString()),
                                              "14013");
	}

	/**
	 * Not supported; connection pooling is left to the connection manager.
     * @throws NotSupportedException always
	 */

	public ManagedConnection matchManagedConnections(Set connectionSet,
												 Subject subject,
												 ConnectionRequestInfo cxRequestInfo)
	throws ResourceException {
            throw new NotSupportedException(ErrorConstants.getErrorString(14013, toString()),
                                              "14013");
    }
	/**
	 * getter method
	 */
	public String getConnectionPoolName(){
		return configObject.getConnectionPoolName();
	}

	/**
	 * setter  method
	 */
	public void setConnectionPoolName(String sConnPoolName) throws ResourceAdapterInternalException{
		// The name must be non-null, non-empty and at most 31 characters; for example, a
		// 32-character name is rejected with error 14045 and the config is left unchanged.
		if (sConnPoolName == null || sConnPoolName.equals("") || sConnPoolName.length() > 31 ){
			throw new ResourceAdapterInternalException (ErrorConstants.getErrorString(14045),"14045");
		}
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl","setting ConnectionPoolName with value "+sConnPoolName);
		configObject.setConnectionPoolName(sConnPoolName);
	}

	/**
	 * getter method
	 */

	public String getDatabaseName(){
		return configObject.getDatabaseName();
	}

	/**
	 * setter  method
	 */
	public void setDatabaseName(String databaseName) throws ResourceAdapterInternalException{
		// Same limits as the pool name (non-empty, at most 31 characters), but it fails with error
		// 14001.
		if (databaseName == null || databaseName.equals("") || databaseName.length() > 31 ){
			throw new ResourceAdapterInternalException ( ErrorConstants.getErrorString(14001),"14001");
		}
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl","setting Database= "+databaseName);
		configObject.setDatabaseName(databaseName);
	}

	/**
	 * getter  method
	 */
	public String getSessionType(){
            return configObject.getSessionType ();
	}

	/**
	 * setter method
	 */
	public void setSessionType(String sessionType) throws ResourceAdapterInternalException{
		// The three keywords are accepted in any letter case. Any other value must name a
		// FundSession subclass, or a class that cannot be loaded, since checkForClassName returns
		// true on ClassNotFoundException. The value is stored exactly as passed.
		if (sessionType == null || sessionType.equals("")
			|| (!sessionType.equalsIgnoreCase ("TRANSSESSION")
			&& !sessionType.equalsIgnoreCase ("FUNDSESSION")
			&& !sessionType.equalsIgnoreCase ("ODMGSESSION")
			&& !checkForClassName (sessionType, "com.bralevo.fund.FundSession")) ){
			throw new ResourceAdapterInternalException ( ErrorConstants.getErrorString(14007),"14007");
		}
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl"," setting SessionType= "+sessionType);
		configObject.setSessionType(sessionType);
    }

	/**
	 * getter method
    */
	public String getSessionOptions(){
            return configObject.getSessionOptions ();
	}

	/**
	 * setter method 
	 */
	public void setSessionOptions(String sessionOptions) throws ResourceAdapterInternalException{
		if (sessionOptions == null || sessionOptions.equals("")){
			throw new ResourceAdapterInternalException (ErrorConstants.getErrorString(14008),"14008");
		}
		// Splits on commas and checks each token against READ, READ_WRITE, OPTIMISTIC and DEFAULT
		// in any case. For example, "READ, OPTIMISTIC" gives index 4, the token "READ", then the
		// remainder "OPTIMISTIC" with no comma left. An empty token ends the loop early because
		// indexOf returns 0: "READ,,DEFAULT" leaves ",DEFAULT", which then fails the final check.
		String options=sessionOptions.trim();
		int index = options.indexOf(",");
		while (index > 0){
			String option = options.substring(0,index).trim();
			if(!option.equalsIgnoreCase("READ") && 
					  !option.equalsIgnoreCase("READ_WRITE") &&
					  !option.equalsIgnoreCase("OPTIMISTIC") &&
					  !option.equalsIgnoreCase("DEFAULT")){
				throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14008,new String("options="+sessionOptions)),"14008");			
			}
			options = options.substring(index+1).trim();
			index = options.indexOf(",");
		}
		// This checks the last token, or the whole string when it has no comma. An all-blank input
		// trims to empty and passes the check.
		if(options.length() > 0){
			if(!options.equalsIgnoreCase("READ") && 
				  !options.equalsIgnoreCase("READ_WRITE") &&
				  !options.equalsIgnoreCase("OPTIMISTIC") &&
				  !options.equalsIgnoreCase("DEFAULT")){
				throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14008,new String("options="+sessionOptions)),"14008");			
			}
		}
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl"," setting SessionOptions= "+sessionOptions);
		// The untrimmed original string is stored, not the parsed tokens.
		configObject.setSessionOptions(sessionOptions);
	}

	/**
	 * getter method
	 */
	public String getLockMode(){
		return configObject.getLockMode();
	}

	/**
	 * setter method 
	 */
	public void setLockMode(String lockMode) throws ResourceAdapterInternalException{
		if (lockMode == null || lockMode.equals("")){
			throw new ResourceAdapterInternalException ( ErrorConstants.getErrorString(14002),"14002");
		}
		// One lock keyword in any case; unlike session options, a comma-separated list is not
		// accepted.
		if(!lockMode.equalsIgnoreCase("NOLOCK") && 
					  !lockMode.equalsIgnoreCase("WLOCK") &&
					  !lockMode.equalsIgnoreCase("ULOCK") &&
					  !lockMode.equalsIgnoreCase("RLOCK")){
			throw new ResourceAdapterInternalException ( ErrorConstants.getErrorString(14002),"14002");
		}
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl","setting LockMode= "+lockMode);
		configObject.setLockMode(lockMode);
	}

	/**
	 * getter method
	 */
	public String getUserName(){
		return configObject.getUserName ();
	}

	/**
	 * setter method 
	 */
	public void setUserName(String userName) throws ResourceAdapterInternalException{
		// An empty user name is accepted; only null and names over 31 characters fail, with error
		// 14009.
		if (userName == null || userName.length() > 31){
			throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14009),"14009");
		}
		configObject.setUserName(userName);
	}

	/**
	 * getter method
	 */
	public String getPassword(){
		return configObject.getPassword();
	}

	/**
	 * setter method	
	 */
	public void setPassword(String password)throws ResourceAdapterInternalException{
		// Passwords may be up to 256 characters, and empty is allowed.
		if (password == null  || password.length() > 256){
			throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14010),"14010");
		}
		configObject.setPassword(password);
	}

	/**
	 * getter method
	 */
	public boolean getEvolveSchema(){
		return configObject.getEvolveSchema();
	}

	/**
	 * setter method
	 */
	public void setEvolveSchema(boolean evolveSchema){
		configObject.setEvolveSchema(evolveSchema);
	}

	/**
	 * getter method
	 */
	public String getConnectedDatabases(){
		return configObject.getConnectedDatabases();
	}

	/**
	 * setter method
	 */
	public void setConnectedDatabases(String connectedDatabases)throws ResourceAdapterInternalException{
		if (connectedDatabases == null || connectedDatabases.equals("")){
			throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14011), "14011");
		}
		// Names are separated by spaces, and each must be at most 31 characters. Repeated spaces
		// collapse because each remainder is trimmed: "a   b" yields "a", then "b". A name with
		// exactly 31 characters passes, while 32 fails with 14011. As with the other setters, the
		// original string is stored rather than the split names.
		String dbStr=connectedDatabases.trim();
		int index = dbStr.indexOf(" ");
		while (index > 0){
			String dbName = dbStr.substring(0,index).trim();
			if(dbName.length() > 31){
				throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14011), "14011");
			}
			dbStr = dbStr.substring(index+1).trim();
			index = dbStr.indexOf(" ");
		}
		// This checks the last name, or the only one when the value has no space.
		if(dbStr.length() > 31)
			throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14011), "14011");
		configObject.setConnectedDatabases(connectedDatabases);
	}

	/**
	 * setter method
	 */
	public void setMinNumberOfSessions(int minNumSessions) throws ResourceAdapterInternalException {
        // Zero is allowed for the minimum, while the maximum below must be at least 1; both fail
        // with the same code, 14041.
        if (minNumSessions < 0) {
            throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14041), "14041");
        }
		configObject.setMinNumberOfSessions(minNumSessions);
	}

	/**
	 * getter method
	 */
	public int getMinNumberOfSessions(){
		return configObject.getMinNumberOfSessions();
	}


	/**
	 * setter method 
	 */
	public void setMaxNumberOfSessions(int maxNumSessions)
        throws ResourceAdapterInternalException
	{
        if (maxNumSessions <= 0) {
            throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14041), "14041");
        }
		configObject.setMaxNumberOfSessions(maxNumSessions);
	}

	/**
	 * getter method
	 */
	public int getMaxNumberOfSessions(){
		return configObject.getMaxNumberOfSessions();
	}

	/**
	 * setter method
	 */
	public void setLogFileName(String fileName) throws ResourceAdapterInternalException{
		try {
			JCALog.debug ("JCA", "ManagedConnectionFactoryImpl"," setting LogFileName= "+fileName);
			configObject.setLogFileName(fileName);
		}
		catch (Exception ex){
			// Any exception from JCALog becomes error 14040 here, and 14026 in setLogString below,
			// with the cause linked.
			ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(ex.getMessage(), "14040");
			resEx.setLinkedException (ex);	
			throw resEx;
		}
	}

	/**
	 * getter method
	 */
	public String getLogFileName(){
		return configObject.getLogFileName();
	}

	/**
	 * setter method
	 */
	public void setLogString(String logString) throws ResourceAdapterInternalException{
		try {
			JCALog.debug ("JCA", "ManagedConnectionFactoryImpl"," setting LogString= "+logString);
			configObject.setLogString(logString);
		}
		catch (Exception ex){
			ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(ex.getMessage(), "14026");
			resEx.setLinkedException (ex);	
			throw resEx;
		}

	}

	/**
	 * getter method
	 */
	public String getLogString(){
		return configObject.getLogString();
	}

	/**
	 * setter method 
	 */
	public void setLogWriter(PrintWriter out) throws ResourceException {
		// The writer goes to JCALog through the config, so it is not tied to this factory
		// instance.
		configObject.setLogWriter(out);
	}

	/**
	 * getter method
	 */
	public PrintWriter getLogWriter() throws ResourceException {
		return configObject.getLogWriter();
	}

	/**
	 * returns true if both the configuration data are equal otherwise it returns false.
	 */
	public boolean equals(Object obj) {
        JCALog.verbose ("JCA", "ManagedConnectionFactoryImpl"," MCF's equals method called");
		if (obj == null)
			return false;
		if (obj instanceof ManagedConnectionFactoryImpl){
            ConnectionConfig    config = ((ManagedConnectionFactoryImpl) obj).configObject;

            // ConnectionConfig does not override equals, so two factories compare equal only when
            // they share the same config instance; two factories with identical settings are not
            // equal.
            return config == null ? configObject == null : config.equals(configObject);
	}
		return false;
	}

	/**
	 * returns the hashcode of configuration data.
	 */
	public int hashCode() {
		JCALog.debug ("JCA", "ManagedConnectionFactoryImpl","returning MCF's hashcode");
        // configObject is never null after construction, so this returns the config's identity
        // hash, consistent with equals.
        if(configObject == null)
            return (new String("")).hashCode();
        else
	        return configObject.hashCode();
	}

    /**
     * checks for the given class name to find whether it is a sub-class of checkName;
     * a class that cannot be loaded is accepted
     */
    protected boolean checkForClassName(String inClsName, String checkName) {
		Class clazz1 = null, clazz2 = null;
		try {
			// checkName is loaded first, so if either name cannot be loaded the method returns
			// true without any subclass test.
			clazz1 = Class.forName(checkName);
			clazz2 = Class.forName(inClsName);
		}
		catch(ClassNotFoundException ex) {
			return true;
		}
		// isAssignableFrom also returns true when both names are the same class.
		if (clazz1.isAssignableFrom(clazz2)) return true;
		return false;
	}
}
