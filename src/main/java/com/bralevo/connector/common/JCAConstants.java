/*
 * Holds the property key names read from the adapter configuration, the keyword values those
 * properties accept, default values, limits and adapter metadata. Interface fields are implicitly
 * public static final, so ErrorConstants and Initializer use them directly, and several error
 * messages are built from them.
 */
package com.bralevo.connector.common;

/**
 * JCAConstants has all the JCA property and other keyname constants as well 
 * some default values.
 *
 */
public interface JCAConstants {
	
	/**
	 * These are keys into the configuration property map, not the values. Initializer, for
	 * example, reads the ConfigManager class name under CONFIGMANAGER_NAME.
	 */
	public static final String CONNECTION_POOL_NAME = "ConnectionPoolName";  
	public static final String DATABASENAME_PROPERTY = "database.name";
	  
	public static final String CONSOLE_LOGGING = "console.logging";

	public static final String DATABASE = "Database";
    public static final String SESSION_TYPE = "SessionType";
    public static final String SESSION_OPTIONS = "SessionOptions";
    public static final String CONNECTED_DATABASES = "ConnectedDatabases";
    public static final String XABRANCH_NAME = "XABranchName";
    public static final String LOCKMODE = "LockMode";
    public static final String USERNAME = "UserName";
    public static final String PASSWORD = "Password";
    public static final String EVOLVE_SCHEMA = "EvolveSchema";
    public static final String ZAP_THRESHOLD = "ZapThreshold";
    public static final String LOG_LEVEL = "LogLevel";
    public static final String CONFIGMANAGER_NAME = "ConfigManagerName";
    /**
     * Initializer writes Boolean false under this same key string before it selects a
     * ConfigManager, so any value configured for it is replaced.
     */
    public static final String SUPPORT_SHARING = "SupportXASharing";
    

    /* ------------ list of valid/allowed keyword values ----------------- */
    public static final String SESS_OPT_READ = "READ";
    public static final String SESS_OPT_READ_WRITE = "READ_WRITE";
    public static final String SESS_OPT_OPT = "OPTIMISTIC";
    public static final String DEF_SESS_OPT = "DEFAULT";
    public static final String DEF_XABRANCH_NAME = "XASession";
    public static final String XARES_NAME = "vodJTAResource";
    /**
     * The default is written as a key=value pair, with a timeout of 600, rather than as one of the
     * two threshold keywords below.
     */
    public static final String DEF_ZAP_THRESHOLD = "ZapTimeout=600"; 
    public static final String ZAP_THRESHOLD_NUMTX = "NUMTX";
    public static final String ZAP_THRESHOLD_TIMEOUT = "ZAPTIMEOUT";
    public static final String LOG_LEVEL_OFF = "OFF";
    public static final String LOG_LEVEL_DEBUG = "DEBUG";
    public static final String LOG_LEVEL_VERBOSE = "VERBOSE";
    /***Shared Session Prop***/
    public static final String MIN_NUM_SESS = "MinNumSessions"; 	
    public static final String MAX_NUM_SESS = "MaxNumSessions"; 	
    /**
     * These defaults bound the shared-session pool, from 1 up to 10 sessions, when MinNumSessions
     * or MaxNumSessions is not given.
     */
    public static final int DEF_MIN_NUM_SESS = 1;
    public static final int DEF_MAX_NUM_SESS = 10;
    /***============***/
    public static final String DEF_SESSION_TYPE = "TRANSSESSION";
	public static final String SESSION_TYPE_FUND = "FUNDSESSION";
	public static final String SESSION_TYPE_ODMG = "ODMGSESSION";
	public static final String SESSION_TYPE_SHARED = "SHARED_SESSION";
    public static final String LOCKMODE_NOLOCK = "NOLOCK";
    public static final String LOCKMODE_WLOCK = "WLOCK";
    public static final String LOCKMODE_ULOCK = "ULOCK";
    public static final String DEF_LOCKMODE = "RLOCK"; 
    /* ------------ list of valid/allowed keyword values ends------ */
	  
    public static final String JCA_LOG = "JCALog";
    
    /**
     * Used as the upper limit for the URL, user name, XA branch name and pool name in the
     * ErrorConstants messages. The password has a separate limit of 256.
     */
    public static final int MAX_LENGTH = 31;
    public static final int PASSWORD_LENGTH = 256;
    public static final String EIS_PRODUCT_NAME = "Bralevo ODBMS";
    public static final String EIS_PRODUCT_VER = "8.0.1";
    public static final int MAX_CONNECTIONS = 1000;
    
    public static final String ODMG_DATABASE = "OdmgDatabase";
  
    /**
     * These are integer transaction-mode flags, 0, 1 or 2. The EJC_INVALID_TX_MODE message names
     * only the first two.
     */
    public static final int LOCAL_MODE = 0;
    public static final int XA_MODE = 1;
    public static final int LOCAL_XA_MODE = 2;
    
    public static final String ADAPTER_NAME = "Bralevo Connector"; 
    public static final String ADAPTER_DESC = "Bralevo Connector";
    public static final String ADAPTER_VENDOR = "Bralevo";
    public static final String ADAPTER_VERSION = "1.0";
    public static final String SPEC_VERSION = "1.0";
    
    public static final String APPSERVER_UTIL = "AppServerUtil";
    public static final String LIC_COMP_NAME = "ODBMS";
    
    /**
     * Property key under which a managed connection factory hash code is passed. ConstructKey
     * pairs such a hash code with an Xid.
     */
    public static final String MCF_HASHCODE = "MCFHashCode";

    public static final int INIT_NUM_MC = 1;	  
    
}
