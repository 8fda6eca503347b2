package com.bralevo.connector.spi;

import com.bralevo.connector.common.ConfigManager;
import com.bralevo.connector.common.ConstructKey;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.Initializer;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.common.MappedConnections;
import com.bralevo.connector.common.Util;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.security.auth.Subject;
import javax.transaction.xa.Xid;

/**
 * It is a commons configurable properties class for XARecourceAdapter and
 * LocalResourceAdapter
 */
public abstract class AbstractManagedConnectionFactory implements ManagedConnectionFactory, Serializable {

    /**
     * Transaction type codes passed to getResource.
     */
    protected static final int LOCAL_RESOURCE = 0;
    protected static final int JCAXA_RESOURCE=1;
	
    /**
     * the configuration properties of the resource adapter
      */
    protected Map map;
    protected ConfigManager configManager;
    protected List configValues;
   
   /**
    * contains the status of the erroneous setting of the Connector Configurable Properties
    */
    protected boolean propertiesStatus = true;
    /**
     * Codes of rejected properties, each ended by "|", e.g. "14001|14045|".
     */
    protected String errorCodes = "";
    
    /**
     * Creates the properties map, loads the initializer and logging classes
     * and creates the list of configuration values.
     */
   protected void initialize() {
       // The Class.forName calls below force static initialisation of the error-code and logging
       // classes; a failure there is rethrown with its stack trace in the message.
       map = new HashMap();
       
		// initialise the Error Code class
		try {
			Class.forName("com.bralevo.connector.common.Initializer");
		} catch (Throwable ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			ex.printStackTrace(pw);

            StringBuffer errString = new StringBuffer(ErrorConstants.getErrorString(14039));
            errString.append("\n").append("[Nested Exception: ");
            errString.append(sw.getBuffer().toString()).append(" ]");
                
			throw new RuntimeException(errString.toString());			
		}
				
		// initialise the Logging class
		try {
			Class.forName("com.bralevo.connector.common.JCALog");
		} catch (Throwable ex) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			ex.printStackTrace(pw);

            StringBuffer errString = new StringBuffer(ErrorConstants.getErrorString(14035));
            errString.append("\n").append("[Nested Exception: ");
            errString.append(sw.getBuffer().toString()).append(" ]");
                
			throw new RuntimeException(errString.toString());			
		}
		
		// Must exist before any setter runs, because every setter appends to it and hashCode is
		// built from it.
		configValues = new ArrayList();
   }

    protected void initConfigManager(Map props) throws ResourceAdapterInternalException {
        // Created only once; later calls keep the first ConfigManager whatever props are passed.
        if (configManager == null) {
			// the ConfigManager is created from the passed properties
			configManager = Initializer.GetInstance().getConfigManager(props);
        }
    }
    
   /**
    * Checks if the setter methods were validated properly
    * If not then throws a ResourceAdapterInternalException
    */
   public void checkSetterMethods() throws ResourceAdapterInternalException {
        
        if (!propertiesStatus) {
            // Reports every rejected property at once, not just the first.
            throw getPropertiesException();
        } 
       
   } 

    /**
     * Find the <code>ManagedConnection</code> instance from the connection pool which can be used for a new connection handle 
	 * from a given group of connections using the given connection request.
     * @param 	set             indicates a list of <code>ManagedConnection</code> to search through
     * @param 	subject         not used here
     * @param 	info            the connection request parameters
     * @return  ManagedConnection the working <code>ManagedConnection</code> instance that can be used for a new connection handle. 
     * Returns <code>null</code> if no <code>ManagedConnection</code> instance matches.
     * @throws ResourceException <code>ResourceException</code>
     */
    public ManagedConnection matchManagedConnections(Set set,
                                                        Subject subject,
                                                        ConnectionRequestInfo info) throws ResourceException {
              
        Iterator iter = set.iterator();
        JCALog.debug("JCA", "AbstractManagedConnectionFactory", "matchManagedConnections: entered");
       
        while (iter.hasNext()) {
            Object elem = iter.next();
            
            // Elements of other ManagedConnection types in the set are skipped.
            if (elem instanceof AbstractManagedConnection) {
                AbstractManagedConnection manCon = (AbstractManagedConnection)elem;
            	/*
                 * check if the matched ManagedConnection is using this ManagedConnectionFactory
                 * and connectionRequest is either null or for the one the ManagedConnection was
                 * created.
                 */    
		ManagedConnectionFactory mcf = manCon.getManagedConnectionFactory();

		// A null request matches any connection from this factory; a non-null one must equal the
		// connection's own request info.
		if (mcf.equals(this) && 
				(info == null || ((info != null) && info.equals(manCon.getConnectionRequestInfo()))) ) {
					
					if (manCon.isClean()) {
						// XA connections skip the validity check; a local one with a dead physical
						// connection is reported to listeners and then fails the whole match.
						if (!(manCon.getClass().getName().equals("com.bralevo.connector.spi.XAManagedConnectionImpl")) && 
							(!manCon.isValid())) {
							
							ResourceAdapterInternalException resEx =
										new ResourceAdapterInternalException(ErrorConstants.getErrorString(14021), "14021");
							/*
							 * the connection pool will call the cleanup method of ManagedConnection in case
							 * of the connection get killed.
							 */
							manCon.sendEvent(ConnectionEvent.CONNECTION_ERROR_OCCURRED, resEx, null);
							JCALog.debug("JCA", "ManagedConnectionFactory", "found ManagedConnection with an invalid physical connection " + manCon);
							throw resEx;
						}
                
						// When XA sharing is on and a transaction is active, the connection is
						// mapped under the Xid and this factory's hashCode so it can be found
						// again in that transaction.
						if (supportSharing()) {
							Util util = (Util)map.get("AppServerUtil");
							Xid xid = (util!=null?util.getXid():null);
							if (xid != null) {
								MappedConnections.GetInstance().addToMapping(manCon, new ConstructKey(xid, this.hashCode()));
							}
						} 
                
						JCALog.debug("JCA", "ManagedConnectionFactory", "returning valid ManagedConnection " + manCon);
						return manCon;
					} else {
						// Connections already in use are skipped; if none is clean the result is
						// null and the pool creates a new one.
						JCALog.debug("JCA", "ManagedConnectionFactory", "found a unclean Managed Connection " + manCon);
					}//end of if-else                 
                }//end of outer if     
			}     
		}
		return null;
	}
    
    /**
     * Output writer which is used for the purpose of logging.
     * @throws ResourceException <code>ResourceException</code>
     */
    public void setLogWriter(PrintWriter out) throws ResourceException {
		
		JCALog.setLogWriter(out);
	}
	
	/**
     * Returns the PrintWriter set for logging.
     * @throws ResourceException <code>ResourceException</code>
     */
    public PrintWriter getLogWriter() throws ResourceException {
		
       return JCALog.getLogWriter();
    }
	
    /**
     * Get the connection URL from the properties
     * @return  a <code>String</code> the database connection URL
     */
    public String getConnectionURL() {
        return (String)map.get("Database");
    }    
    
    /**
     * Sets the database to be used by the resource adapter.
     * The value must be non-empty and at most 31 characters long.
     */
    public void setConnectionURL(String connectionURL) throws ResourceAdapterInternalException {
        
        // A bad value is recorded for checkSetterMethods and also thrown right away; the map keeps
        // its previous value.
        if ((connectionURL == null) || ("".equals(connectionURL)) || (connectionURL.length() > 31)) {
            ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(ErrorConstants.getErrorString(14001), "14001");
            setPropertiesError(resEx.getErrorCode());
			throw resEx;
		 
        }
        JCALog.debug("JCA", "ManagedConnectionFactory", "setting ConnectionURL with value " + connectionURL);
        this.map.put("Database", connectionURL);
        // Every accepted value is appended, so setting the same property twice adds two entries
        // and changes hashCode.
        configValues.add(connectionURL);
        
    }
    
    /**
     * Gets the connection pool name.
     * @return  a <code>String</code> the name of the connection pool to be used.
     */
    public String getConnectionPoolName() {
        return (String)map.get("ConnectionPoolName");
    }
    
    /**
     * Sets the connection pool name. The value must be non-empty and at most 31 characters long.
     */
    public void setConnectionPoolName(String connectionPoolName) throws ResourceAdapterInternalException {

		if ((connectionPoolName == null) || ("".equals(connectionPoolName)) || (connectionPoolName.length() > 31)) {
			ResourceAdapterInternalException resEx =
				new ResourceAdapterInternalException(ErrorConstants.getErrorString(14045), "14045");
			setPropertiesError(resEx.getErrorCode());
			throw resEx;
		}
		JCALog.debug("JCA", "ManagedConnectionFactory", "setting ConnectionPoolName with value " + connectionPoolName);
        this.map.put("ConnectionPoolName", connectionPoolName);
        configValues.add(connectionPoolName);
    }
    
    /**
     * A log string is provided so that a complete log hierarchy can be defined from the 
     * application server depending on the log
     * @param ls identifies the package to be logged
     */
    public void setLogString(String ls) throws ResourceAdapterInternalException {
		 
		try {
			JCALog.setLogString(ls);
		} catch (RuntimeException runEx) {
			ResourceAdapterInternalException resEx =
				new ResourceAdapterInternalException(runEx.getMessage(), "14026");
				resEx.setLinkedException(runEx);
			setPropertiesError(resEx.getErrorCode());
			throw resEx;
		}
        configValues.add(ls);
    }
    
    /**
     * returns the current log string set on the mcf
     * @see #setLogString(String)
     * @return  a <code>String</code> the current log string.
     */
    public String getLogString() {
        
        return JCALog.getLogString();
    }  
    
    /**
     * Returns the name of the ConfigManager class.
     */
    public String getConfigManagerName() {
        return (String)map.get("ConfigManagerName");
    }
    
    public void setConfigManagerName(String configMName) throws ResourceAdapterInternalException {
		
        if ((configMName == null) || ("".equals(configMName)) ||
        	(!checkForClassName(configMName, "com.bralevo.connector.common.ConfigManager"))) {
                ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(ErrorConstants.getErrorString(14006), "14006");
                setPropertiesError(resEx.getErrorCode());
				throw resEx;
        }
		JCALog.debug("JCA", "ManagedConnectionFactory", "setting the configmanager with value " + configMName);
        map.put("ConfigManagerName", configMName);
        configValues.add(configMName);
    }
    
	/**
	 *
	 * Returns the properties in a Map
	 */
	public Map getProperties() {
		return map;
	}

	/**
	 * returns the hashcode. A hashCode is returned because the ConstructKey
	 * key is made up of the Xid and the hashCode of this ManagedConnectionFactory.
	 * @return the hashCode of this ManagedConnectionFactory
	 */
	public int hashCode() {
		// hashCode depends on the accepted configuration values in the order they were set; two
		// factories set with the same values in the same order hash alike.
		JCALog.debug("JCA", "ManagedConnectionFactory", "returning MCF's hashcode");
		if (configValues == null) {
			// Before initialize has run, every factory gets the hash of the empty string.
			return(new String("")).hashCode();
		}
		return configValues.hashCode();
	}
	
	/**gets the physical resource.
	 * @param txType a <code>int</code> either LOCAL_RESOURCE or JCAXA_RESOURCE
	 */
	protected abstract Resource getResource(int txType, Map param)
		throws ResourceException;
	/**
	 * gets the supportXASharing properties value. It can be true, false or not defined
	 * @return a <code> boolean </code> if supportXASharing is set to true then true is returned, otherwise false.
	 */
	protected boolean supportSharing() {
	
		Boolean supportsharing = (Boolean) map.get("SupportXASharing");
		// Only a Boolean TRUE counts; a missing value means no sharing, and a String value would
		// throw ClassCastException.
		if ( supportsharing!=null && supportsharing.booleanValue() ) {
			return true;
		}
		return false;
	}
  
	/**
	 * returns the configuration properties value written as String.
	 */
	public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(super.toString()).append(" (");
        // Lists the accepted values in setting order, e.g. "(mydb;pool1;)".
        for (int i=0; i<configValues.size(); i++) {
            strBuffer.append(configValues.get(i));
			strBuffer.append(";");
		}
 		strBuffer.append(")"); 
        return strBuffer.toString();
        
    }	
/**
 * Checks whether and class name is a valid class type of another class. This can be used
 * to check if the value of any extensible dependency injected class is valid and not throwing Class Exception.
 * @param 	inClsName a <code>String</code> the input class to be checked from and compared with to
 * @param	checkName a <code>String</code> the name of the class to be checked compared with
 *@return	true if inClsName is assignable to checkName or either class can not be found, otherwise false.
 */
protected boolean checkForClassName(String inClsName, String checkName) throws ResourceAdapterInternalException {
	
		Class clazz1 = null;
		Class clazz2 = null;

		try {	
			clazz1 = Class.forName(checkName);
		} catch (ClassNotFoundException ex) {
			JCALog.debug("JCA", "AbstractManagedConnectionFactory", 
				"ClassNotFoundException while getting the class object of " + checkName + ": " + ex.getMessage());
			// A class that cannot be loaded counts as a pass, so the check rejects only names that
			// load and are not assignable.
			return true;
		}

		try {
			clazz2 = Class.forName(inClsName);
		} catch(ClassNotFoundException ex) {
			JCALog.debug("JCA", "AbstractManagedConnectionFactory", 
				"ClassNotFoundException while getting the class objects of " + inClsName + ": " + ex.getMessage());
			return true;
		}
		
		if (clazz1.isAssignableFrom(clazz2)) {
			return true;
		}
		
		return false;
}
/**
 * sets the properties status and error codes for the wrong setting of the properties
 */
	protected void setPropertiesError(int errorCode) {
			
		propertiesStatus = false;
		// Codes pile up across calls, including duplicates when the same setter fails twice.
		errorCodes = errorCodes + errorCode + "|";
	}
/**
 * sets the properties status and error codes for the wrong setting of the properties
 */
protected void setPropertiesError(String errorCode) {
			
		 propertiesStatus = false;
		 errorCodes = errorCodes + errorCode + "|";
}

/**
 * loads the error codes corresponding to the properties and returns a ResourceAdapterInternalException
 */
protected ResourceAdapterInternalException getPropertiesException() {
    
        if (propertiesStatus) {
            // Must only be called after a failure has been recorded.
            throw new RuntimeException("There was no problem with the configurable properties.");
        } else {
            StringTokenizer tokens = new StringTokenizer(errorCodes, "|");
            String errorMessage = "Following properties were set wrong: \n";
            
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if ((token != null) && !token.equals("")) {
                    // Every token must be numeric; codes are parsed back to look up their
                    // messages.
                    int errorCode = Integer.parseInt(token);
                    errorMessage += "[" + ErrorConstants.getErrorString(errorCode) + "]";
                }    
            }
            errorMessage += "\n Please see the documentation and set them right.";
            // The error code given to the exception is the whole "|"-separated list.
            return new ResourceAdapterInternalException(errorMessage, errorCodes);
        }
}
    
}//end of the class
