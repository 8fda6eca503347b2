package com.bralevo.util;

import com.bralevo.fund.VException;

import java.util.Hashtable;
import java.util.Properties;

/**
 * <dl>
 * <dt><b>Class hierarchy:</b></dt>
 * <dd>Object</dd>
 * <dd>&nbsp;&nbsp;FEProfile</dd>
 * </dl>
 * <hr><b>Purpose:</b><p>
 *
 * The Profile classes provide methods to configure various aspects of
 * a database.
 */

public class FEProfile {

    /**
     * Parameter name mapped to a String value, or to Properties for "alias" and "connect".
     */
    private Hashtable   profile;
    private String      dbName;

    /**
     * Profile type constant for front end profiles.
     */
    public static final int FE_PROFILE_TYPE = 1;

    private static Hashtable paramLookup = new Hashtable();

    public static final String[]	specialParameters = 
    {
		/* alias */ "alias",
		/* connect */ "connect"
	};

    static
    {
        for (int i=0; i < specialParameters.length; i++)
            paramLookup.put(specialParameters[i], "special");
    }

    /**
     * FEProfile constructor.
     * @param dbName database name
     */
    FEProfile(String dbName) {
        this.dbName = dbName;
        profile = new Hashtable();
        // The table read from readprofile replaces the empty one created just above.
        String[] profileString = CUtilApi.readprofile(dbName, FE_PROFILE_TYPE);
        profile = DBUtility.stringArrayToHashtable(profileString);
    }

    /**
     * Sets as a profile parameter an alias for the database.
     * All previous alias settings are replaced.
     * @param aliasName the database alias name
     * @param databaseName  name of database to set 'alias' to
     */
    public void setAlias(String aliasName, String databaseName) {
        Properties p = new Properties();
        p.put(aliasName, databaseName);
        // Replaces every existing alias with this single entry.
        profile.put("alias", p);
    }

    /**
     * Add an alias to the profile.
     * The alias 'parameter' is a set of name/value pairs.
     * If there has been a previous setting for this alias, then
     * it will be replaced.
     * @param aliasName The database alias name
     * @param databaseName Name of database for this alias
     */
    public void addAlias(String aliasName, String databaseName) {
        Properties p = (Properties)profile.get("alias");
        if (p == null)
            p = new Properties();

        p.put(aliasName, databaseName);
        profile.put("alias", p);
    }

    /**
     * Returns the alias(es) for the database.
     * @return Copy of the set of name/value pairs of aliasName/databaseName,
     *         or null if there is none
     */
    public Properties getAliases() {
        Properties p = (Properties)profile.get("alias");
        if (p == null)
            return null;

        // Returns a copy, so changes to the result do not reach the profile.
        return (Properties)p.clone();
    }

    /**
     * Sets the maximum number of processes per database
     * (the max_processes parameter).
     * @param number Maximum number of processes.
     */
    public void setMaxProcess(int number) {
        profile.put("max_processes", String.valueOf(number));
    }

    /**
     * Returns the maximum number of processes per database
     * (the max_processes parameter).
     * @return Maximum number of processes.
     */
    public int getMaxProcess() {
        try {
            // A missing parameter gives null, which parseInt rejects with NumberFormatException,
            // so it also becomes VException 9825.
            return Integer.parseInt((String)profile.get("max_processes"));
	    }	
	    catch (NumberFormatException ne) {
		    throw new VException(9825);
	    }   
    }

    /**
     * Sets the signal block option.
     * @param status boolean Option status: true signifies ON and false
     *                       signifies OFF.
     */
    public void setSignalBlock(boolean status) {
        profile.put("signal_block", status ? "on" : "off");
    }
    
    /**
     * Returns the signal block option.
     * @return Option status: true signifies ON and false
     *                        signifies OFF.
     */
    public boolean getSignalBlock() {
        String s = (String)profile.get("signal_block");
        // Throws NullPointerException if signal_block is absent. Any value other than "on" reads
        // as false.
        if (s.equals("on"))
            return true;
        else
            return false;
    }
    
    /**
     * Sets the estimated number of concurrent connections.
     *
     * @param number Estimated number of concurrent connections.
     */
    public void setEstimatedConnections(int number) {
        profile.put("estimated_connections", String.valueOf(number));
    }
    
    /**
     * Returns the estimated number of concurrent connections.
     *
     * @return Estimated number of concurrent connections.
     */
    public int getEstimatedConnections() {
        try {
            return Integer.parseInt((String)profile.get("estimated_connections"));
	    }	
	    catch (NumberFormatException ne) {
		    throw new VException(9825);
	    }   
    }
    
    /**
     * Sets the estimated number of live objects within the
     * database.
     *
     * @param number Value of the estimated_objects parameter.
     */
    
    public void setEstimatedObjects(String number) {
        profile.put("estimated_objects", number);
    }
    
    /**
     * Returns the estimated number of live objects within the
     * database.
     *
     * @return Value of the estimated_objects parameter.
     */
    public String getEstimatedObjects() {
        return (String)profile.get("estimated_objects");
    }
    
    /**
     * Sets the size of the heap file, per database.
     * @param size Size of heap.
     */
    public void setHeapSize(String size) {
        profile.put("heap_size", size);
    }

    /**
     * Returns the size of the heap file per database.
     *
     * @return  Size of heap.
     */
    public String getHeapSize() {
        return (String)profile.get("heap_size");
    }

    /**
     * Returns the heap increment size.
     *
     * @return Heap increment size.
     */
    public String getHeapSizeIncrement() {
        return (String)profile.get("heap_size_increment");
    }

    /**
     * Sets the heap increment by which the heap will be grown if needed.
     *
     * @param size Heap increment size.
     *
     */
    public void setHeapSizeIncrement(String size) {
        profile.put("heap_size_increment", size);
    }

    /**
     * Sets the swap threshold size.
     *
     * @param size Swap threshold size.
     */
    public void setSwapThreshold(String size) {
        profile.put("swap_threshold", size);
    }

    /**
     * Returns the swap threshold.
     *
     * @return Swap threshold
     */
    public String getSwapThreshold() {
        return (String)profile.get("swap_threshold");
    }
    
    String[] asStringArray() {
        // Converts the table back to the form readprofile returned, including the Properties
        // entries.
        return DBUtility.hashtableToStringArray(profile);
    }
    
    public String getDatabaseName() {
        return dbName;
    }
    
    // Whether the parameter is one of the special parameters ("alias", "connect")
    static boolean is_SpecialParameter(String param_name) {
        if (paramLookup.get(param_name) != null)
            return true;
        else
            return false;
    }
    
	/**
	 * Finds the value of the generic_object parameter. 
	 * @return true if generic objects can be 
	 *  retrived from the database, otherwise false
	 * @see FEProfile#setGenericObject(boolean)
	 */
	public boolean getGenericObject() {
		// Throws NullPointerException if the parameter is absent.
		return  ((String)profile.get("generic_object")).equals("on");
	}

	/**
	 * Turns on or off the generic_object parameter.
	 * The generic_object parameter indicates if the 
	 * server object manager should return generic objects
	 * when it comes upon instances of classes not known
	 * on the client.  
	 * @param status true if generic objects can be 
	 *  retrived from the database, otherwise false
	 * @see FEProfile#getGenericObject()
	 */
	public void setGenericObject(boolean status) {
		profile.put("generic_object",status ? "on" : "off");
	}
    
	/**
	 * Finds the value of the loose_schema_mapping parameter. 
	 * @return true if classes should be mapped based only on
	 * their name and number of attributes and not on the 
	 * types of the attributes in the class
	 * @see FEProfile#setLooseSchemaMapping(boolean)
	 */
	public boolean getLooseSchemaMapping() {
		// Throws NullPointerException if the parameter is absent.
		return ((String)profile.get("loose_schema_mapping")).equals("on");
		
	}

	/**
	 * Turns on or off the loose_schema_mapping parameter. The 
	 * loose_schema_mapping parameter indicates if the client
	 * and server should map classes based only on names
	 * and numbers of attributes and ignore any differences 
	 * in types of the attributes.   
	 *
	 * @param status
	 * @see FEProfile#getLooseSchemaMapping()
	 */
	public void setLooseSchemaMapping(boolean status) {
		profile.put("loose_schema_mapping",status ? "on" : "off");	
	}

   	/**
     * Returns the database connection timeout for
     * connections to be established on this profile.
     *
     * @return The timeout time.
	 * 
     * @see FEProfile#setDbConnectTimeout(int)
	 */
	public int getDbConnectTimeout() {
	    try {
            return Integer.parseInt((String)profile.get("dbconnect_timeout"));
	    }	
	    catch (NumberFormatException ne) {
		    throw new VException(9825);
	    }	    
	}
	
   /**
     * Sets the database connection timeout for connections 
     * to be established on this profile.
     *
     * @param  number The timeout time.
     *
    */
    public void setDbConnectTimeout(int number) {
        profile.put("dbconnect_timeout", String.valueOf(number));
    }
    
    /** Sets the connect entry for the target database name in
    * the FEProfile, replacing all previous connect entries.
    * @param dbName String name of the target database for the
                    connection 
    * @param accessMode String access mode for the connection
    *
    * @see FEProfile#getConnectEntry()
    * @see FEProfile#addConnectEntry(String dbName, String accessMode) 
    */    
    public void setConnectEntry(String dbName, String accessMode) {
        Properties p = new Properties();
        p.put(dbName, accessMode);
        // Replaces every existing connect entry with this single one.
        profile.put("connect", p);
    }
    
    /** Returns a copy of the FEProfile's connect entries. 
    * @return Properties of database names and access modes, or null if there is none
    *
    * @see FEProfile#setConnectEntry(String dbName, String accessMode) 
    * @see FEProfile#addConnectEntry(String dbName, String accessMode) 
    */    
    public Properties getConnectEntry() {
        Properties p = (Properties)profile.get("connect");
        if (p == null)
            return null;
        return (Properties)p.clone();
    }
    
    /** Adds a connect entry for the target database name in
    * the FEProfile.
    * @param dbName String name of the target database for the
                    connection 
    * @param accessMode String access mode for the connection
    *
    * @see FEProfile#getConnectEntry()
    * @see FEProfile#setConnectEntry(String dbName, String accessMode) 
    */    
    public void addConnectEntry(String dbName, String accessMode) {
        Properties p = (Properties)profile.get("connect");
        if (p == null)
            p = new Properties();
        p.put(dbName, accessMode);
        profile.put("connect", p);
    }
}
