package com.bralevo.util;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DBUtility provides utility functions 
 * needed to support databases in an embedded database application.
 *
 * This is a static class.
 *
 */
public class DBUtility {

	/**
	 * Creates the physical database that the logical database will point to,
	 * using the given options.
	 */
    public static void makeDB(String logicalName, Properties options) {
    	String strOptions[] = propertiesToStringArray(options);
    	CUtilApi.makedb(logicalName, strOptions);
    }

	/**
	 * Creates the physical database in the current working directory
	 */
    public static void makePDB(String logicalName) {
    	// A flag that takes no value is paired with a single space. This keeps the array in the
    	// flag/value pairs that propertiesToStringArray also produces.
    	String options[] = {"-p", " "};
    	CUtilApi.makedb(logicalName, options);
    }

	/**
	 * Creates the physical database in the current working directory
	 */
    public static void makePDB(String logicalName, String password) {
    	// The "-password" pair follows the location flag, keeping the array in pairs.
    	String options[] = {"-p", " ", "-password", password};
    	CUtilApi.makedb(logicalName, options);
    }

	/**
	 * Creates the physical database with same path as
	 * the logical DB file.
	 */
    public static void makeGDB(String logicalName) {
    	String options[] = {"-g", " "};
    	CUtilApi.makedb(logicalName, options);
    }

	/**
	 * Creates the physical database with same path as
	 * the logical DB file.
	 */
    public static void makeGDB(String logicalName, String password) {
    	String options[] = {"-g", " ", "-password", password};
    	CUtilApi.makedb(logicalName, options);
    }


	/**
	 * Creates a database with the default options.
	 */
	public static void createDB(String logicalName) {
		// null passes no options at all, as in the other null-option calls below.
		CUtilApi.createdb(logicalName, null);
	}

	/**
	 * Creates a database with the default options.
	 */
	public static void createDB(String logicalName, String password) {
		String options[] = {"-password", password};
		CUtilApi.createdb(logicalName, options);
	}

	/**
	 * Creates a database with the given options.
	 */
	public static void createDB(String logicalName, Properties options) {
		String strOptions[] = propertiesToStringArray(options);
		CUtilApi.createdb(logicalName, strOptions);
	}

	/**
	 * Creates a database with the -i option set.
	 */
    public static void createAndInitializeDB(String logicalName) {
    	String options[] = {"-i", " "};
    	CUtilApi.createdb(logicalName, options);
    }

	/**
	 * Creates a database with the -i option set.
	 */
    public static void createAndInitializeDB(String logicalName,
												String password) {
    	String options[] = {"-i", " ", "-password", password};
    	CUtilApi.createdb(logicalName, options);
    }

    /**
	 * Stops the database. This will wait for the database to be
	 * inaccessible and it will not kill any
	 * database applications. Any database
	 * application with the database open will cause this utility to hang.
	 *
	 */
	public static void stopDB(String logicalName) {
		CUtilApi.stopdb(logicalName, null);
	}

	/**
	 * Stops the database. This will wait for the database to be
	 * inaccessible and it will not kill any
	 * database applications. Any database
	 * application with the database open will cause this utility to hang.
	 *
	 */
	public static void stopDB(String logicalName, String password) {
		String options[] = {"-password", password};
		CUtilApi.stopdb(logicalName, options);
	}

	/**
	 * Stops the database using the options passed by user. The only valid 
     * parameter can be "-f"  ( for force option)
	 *
	 */
    public static void stopDB(String logicalName, Properties options) {
        if (options.propertyNames().equals("-f")) {
            try {
                CUtilApi.stopdb(logicalName, 
                                propertiesToStringArray(options));
            } catch (VException vex) {
                if (vex.getErrno() == 7207) {
                    stopDB(logicalName, options);
                } else {
                    throw vex;
                }
            }
        } else {
            CUtilApi.stopdb(logicalName, propertiesToStringArray(options));
        }
    }

	/**
	 * Starts the database. 
	 */
	public static void startDB(String logicalName) {
		CUtilApi.startdb(logicalName, null);
	}

	/**
	 * Starts the database. 
	 */
	public static void startDB(String logicalName, String password) {
		String options[] = {"-password", password};
		CUtilApi.startdb(logicalName, options);
	}

	/**
	 * Starts the database using the options.
	 */
	public static void startDB(String logicalName, Properties options) {
		CUtilApi.startdb(logicalName, propertiesToStringArray(options));
	}

    /**
	 * Remove a database.
	 */
	public static void removeDB(String logicalName, Properties options) {
		CUtilApi.removedb(logicalName, propertiesToStringArray(options));
	}

	/**
	 * Add a volume to the database's page pool.
	 */
	public static void addVol(String logicalName, Properties options) {
		CUtilApi.addvol(logicalName, propertiesToStringArray(options));
	}

	/**
	 * Add a volume to the database's page pool.
	 */
    public static void addVol(String logicalName, 
                              String volumeName, 
                              String volumePath, 
                              String volumeSize, 
                              String extentSize, 
                              boolean initOption) {
    	String options[];
    	// The "-i" pair is appended only when initOption is true. Volume and extent sizes are
    	// passed as strings, unchanged.
    	if (initOption) {
    		String temp[] = {"-n", volumeName, "-p", volumePath, "-s", 
							 volumeSize, "-e" ,extentSize, "-i", " "};
    		options = temp;
    	} else {
    		String temp[] = {"-n", volumeName, "-p", volumePath, "-s", 
							 volumeSize, "-e" ,extentSize};
    		options = temp;
    	}
        CUtilApi.addvol(logicalName, options);
    }

	/**
	 * Add a volume to the given database. The volume size and extent size
	 * will have default values.
	 *
	 */
    public static void addVol(String logicalName, 
                              String volumeName, 
                              String volumePath) {
    	// Size and extent flags are left out so the utility applies its own values.
    	String options[] = {"-n", volumeName, "-p", volumePath};
        CUtilApi.addvol(logicalName, options);

    }

 	/**
	 * Create Replica.  If the boolean is set to true, creates the replica
	 * using the -i option. Otherwise does not use the -i option. 
	 */
	public static void createReplica(String sourcedb, 
									 String replicadb, 
									 boolean initOption) {
		// Stays null when initOption is false, so no options are passed.
		String options[] = null;
		
		if (initOption)  {
			String temp[] = {"-i", " "};
			options = temp;
		}
		CUtilApi.createreplica(sourcedb, replicadb, options);
	}

    /**
	 * Create Replica . Creates a replica using the Properties specified. User
	 * must set Properteis object  according to the options needed for database
	 * creation.
	 */
	public static void createReplica(String sourcedb, 
									 String replicadb, 
									 Properties options) {
		String strOptions[] = propertiesToStringArray(options);
		CUtilApi.createreplica(sourcedb, replicadb, strOptions);
	}

   /**
	 * Create replica. If the boolean is not set, no -i option is used.
	 */
	public static void createReplica(String sourcedb, 
									 String replicadb, 
									 boolean initOption, 
									 String password) {
		String options[] = null;

		// The "-password" pair is always sent, and "-i" is added in front only when initOption is
		// true.
		if (initOption)  {
			String temp[] = {"-i", " ", "-password", password};
			options = temp;
		} else {
			String temp[] = {"-password", password};
			options = temp;
		}
 		CUtilApi.createreplica(sourcedb, replicadb, options);
	}

    /**
	 * Add a replica in a existing database.
	 */
	public static void replicateToExistingDB(String sourcedb, 
											  String replicadb) {
		// "-nocreate" is paired with a single space like the other value-less flags.
		String options[] = {"-nocreate", " "};

 		CUtilApi.createreplica(sourcedb, replicadb, options);
	}

	/**
	 * Add a replica in a existing database.
	 */
	public static void replicateToExistingDB(String sourcedb, 
											  String replicadb, String password) {
		String options[] = {"-nocreate", " ", "-password", password};

 		CUtilApi.createreplica(sourcedb, replicadb, options);
	}

	/**
	 * Removes the replica . No other options are passed to removereplica
	 */
	public static void removeReplica(String logicalName) {
		CUtilApi.removereplica(logicalName, null);
	}

	/**
	 * Removes the replica with the passed options
	 */
	public static void removeReplica(String logicalName, Properties options) {
		CUtilApi.removereplica(logicalName, propertiesToStringArray(options));
	}

	/**
	 * Removes the replica . Only the password is passed to removereplica
	 */
	public static void removeReplica(String logicalName, String password) {
		String options[] = {"-password", password};
		CUtilApi.removereplica(logicalName, options);
	}

	/**
	 * Removes the replica . removes the physical database file also.
	 */
	public static void removeReplicaForce(String logicalName) {
		// Both "-f" and "-rmdir" are sent. The password variant adds only the "-password" pair.
		String options[] = {"-f", " ", "-rmdir", " "};
		CUtilApi.removereplica(logicalName, options);
	}

	/**
	 * Removes the replica . removes the physical database file also.
	 */
	public static void removeReplicaForce(String logicalName, String password) {
		String options[] = {"-f", " ", "-rmdir", " ", "-password", password};
		CUtilApi.removereplica(logicalName, options);
	}

    /**
	 * reorganizes the database
	 */
    public static void reorgdb(String logicalName) {
		CUtilApi.reorgdb(logicalName, null);
	}

	/**
     * disable polling
     */
	public static void ftstoolDisablePolling(String logicalName) {
		// "-1" is the value given to "-p" here, while the enable variants pass "0".
		String options[] = {"-p", "-1"};
		CUtilApi.ftstool(logicalName, options);
	}

    /**
	 * disable polling
	 */
    public static void ftstoolDisablePolling(String logicalName, 
                                             String password) {
		String options[] = {"-p", "-1", "-password", password};
		CUtilApi.ftstool(logicalName, options);
	}

	/**
	 * disable polling. Options table can be used to pass priority and password
	 */
	public static void ftstoolDisablePolling(String logicalName, Properties options) {
		Properties props = new Properties();
		props.put("-p", "-1");
        // Applied after the fixed flag, so a "-p" entry in options replaces "-1". Other entries,
        // such as a password, are added alongside it.
        props.putAll(options);
		CUtilApi.ftstool(logicalName, propertiesToStringArray(props));
	}

    /**
	 * enable polling
     */
    public static void ftstoolEnablePolling(String logicalName) {
        String options[] = {"-p", "0"};
        CUtilApi.ftstool(logicalName, options);
    }

    /**
	 * 	enable polling
     */
    public static void ftstoolEnablePolling(String logicalName, 
                                            String password) {
        String options[] = {"-p", "0", "-password", password};
        CUtilApi.ftstool(logicalName, options);
    }

	/**
	 * enable polling. Options table can be used to pass priority and password
	 */
	public static void ftstoolEnablePolling(String logicalName, Properties options) {
		Properties props = new Properties();
		props.put("-p", "0");
        // Same ordering as in ftstoolDisablePolling: a caller's "-p" replaces "0".
        props.putAll(options);
		CUtilApi.ftstool(logicalName, propertiesToStringArray(props));
	}

    /**
	 * stop sync
     */
    public static void ftstoolStopSync(String logicalName) {
        String options[] = {"-stopsync", " "};
        CUtilApi.ftstool(logicalName, options);
    }
    
    /**
	 * stop sync
     */
    public static void ftstoolStopSync(String logicalName, 
                                       String password) {
        String options[] = {"-stopsync", " ", "-password", password};
        CUtilApi.ftstool(logicalName, options);
    }

    /**
	 * stop sync. Options table can be used to pass priority and password
	 */
	public static void ftstoolStopSync(String logicalName, Properties options) {
		Properties props = new Properties();
		// The caller's options are added after "-stopsync", so a "-stopsync" key in options
		// replaces the fixed value.
		props.put("-stopsync", " ");
        props.putAll(options);
		CUtilApi.ftstool(logicalName, propertiesToStringArray(props));
	}
    
    /**
	 * disable replica
     */
	public static void ftstoolDisableReplication(String logicalName) {
        String options[] = {"-disable", " "};
        CUtilApi.ftstool(logicalName, options);
    }

    /**
	 * disable replica
     */
    public static void ftstoolDisableReplication(String logicalName, 
                                                 String password) {
        String options[] = {"-disable", " ", "-password", password};
        CUtilApi.ftstool(logicalName, options);
    }

	/**
	 * disable replica. Options table can be used to pass priority and password
	 */
	public static void ftstoolDisableReplication(String logicalName, Properties options) {
		Properties props = new Properties();
		props.put("-disable", " ");
        props.putAll(options);
		CUtilApi.ftstool(logicalName, propertiesToStringArray(props));
	}
    
    /**
	 * force disable replica
     */
	public static void ftstoolForceDisableReplication(String logicalName) {
        String options[] = {"-forcedisable", " "};
        CUtilApi.ftstool(logicalName, options);
    }

    /**
	 * force disable replica
     */
    public static void ftstoolForceDisableReplication(String logicalName, 
                                                      String password) {
        String options[] = {"-forcedisable", " ", "-password", password};
        CUtilApi.ftstool(logicalName, options);
    }

	/**
	 * forcedisable replica. Options table can be used to pass priority and password
	 */
	public static void ftstoolForceDisableReplication(String logicalName, Properties options) {
		Properties props = new Properties();
		props.put("-forcedisable", " ");
        props.putAll(options);
		CUtilApi.ftstool(logicalName, propertiesToStringArray(props));
	}

    /**
	 * enable replica
     */
	public static void ftstoolEnable(String logicalName) {
        String options[] = {"-enable", " "};
        CUtilApi.ftstool(logicalName, options);
    }

    /**
	 * enable replica
     */
    public static void ftstoolEnable(String logicalName, 
                                     String password) {
        String options[] = {"-enable", " ", "-password", password};
        CUtilApi.ftstool(logicalName, options);
    }

	/**
	 * enable replica. Options table can be used to pass priority and password
	 */
	public static void ftstoolEnable(String logicalName, Properties options) {
		Properties props = new Properties();
		props.put("-enable", " ");
        props.putAll(options);
		CUtilApi.ftstool(logicalName, propertiesToStringArray(props));
	}

    /**
     * @param logicalName
	 * @return an object containing the status	
     */
    public static FTSStatus ftstoolgetReplicationStatus(String logicalName) {
        String options[] = {"-status", " "};
        return CUtilApi.ftstoolgetrepstatus(logicalName, options);
    }

    /**
     * @param logicalName
     * @param password
	 * @return an object containing the status	
     */
    public static FTSStatus ftstoolgetReplicationStatus(String logicalName, 
                                                        String password) {
        String options[] = {"-status", " ", "-password", password};
        return CUtilApi.ftstoolgetrepstatus(logicalName, options);
    }

	/**
	 * status replica. Options table can be used to pass priority and password
	 */
	public static FTSStatus ftstoolgetReplicationStatus(String logicalName, Properties options) {
		Properties props = new Properties();
		// The caller's options are added after "-status" and take precedence over it on the same
		// key.
		props.put("-status", " ");
        props.putAll(options);
        return CUtilApi.ftstoolgetrepstatus(logicalName, propertiesToStringArray(props));
	}

	/**
	 * Creates a database with the given database schema
	 * with the given options.
	 */
	public static void copyDB(String OldLD, 
							  String NewLD, 
							  Properties options) {
		CUtilApi.vcopydb(OldLD, NewLD, propertiesToStringArray(options));
	}

    /**
	 * set the DBID of the logical database.
	 */
    public static void setDBID(String logicalName, 
							   int dbid) {
		// The dbid is passed as an int, unchanged.
		CUtilApi.setdbid(logicalName, dbid);
	}

    /**
	 * Get BE Profile info. Profile info can be modified using
     * setter methods of the class
     */
	public static BEProfile getBEProfile(String logicalName) {
		return new BEProfile(logicalName);
	}

    /**
	 * Get FE Profile info. Profile info can be modified using
     * setter methods of the class
	 */
	public static FEProfile getFEProfile(String logicalName) {
		return new FEProfile(logicalName);
	}

    /** 
     * statefull way of updating FE profile 
     **/ 
    public static void writeFEProfile(FEProfile feprofile) { 
        String profile[] = feprofile.asStringArray(); 
        // The second argument selects which profile is written. This class passes 1 for FE
        // profiles and 0 for BE profiles.
        CUtilApi.writeprofile(feprofile.getDatabaseName(), 
                              1, 
                              profile); 
    } 
 
    /** 
     * statefull way of updating BE profile 
     **/ 
    public static void writeBEProfile(BEProfile beprofile) { 
        String profile[] = beprofile.asStringArray(); 
        // 0 marks a BE profile, matching the other BE writer.
        CUtilApi.writeprofile(beprofile.getDatabaseName(), 
                              0, 
                              profile); 
    } 
 
    /** 
     * statefull way of updating BE profile 
     **/ 
    public static void writeBEProfile(String logicalName, 
                                      BEProfile beprofile) { 
        String profile[] = beprofile.asStringArray(); 
        // Writes to logicalName rather than the database the profile names, so a profile read from
        // one database can be written onto another.
        CUtilApi.writeprofile(logicalName, 
                              0, 
                              profile); 
    } 
 
	/** 
	 * This is exactly like the command line information. Default options
     * are set. The query applies to the default database.
	 */
    public static void dbid() {
    	FundSession._utility(13, " -n ", "");
    }

    /**
	 * Perform a dbid query (See command line documentation of the utility 
     * for details)
     *
     * The print option is not handled and the function returns the dbid)
     * @return dbid
	 * @throws VException
	 */
	public static int dbid(String logicalName, Properties options) {
		// The option pairs come from propertiesToStringArray, so their order follows the
		// Properties object.
		return CUtilApi.dbid(logicalName, propertiesToStringArray(options));
	}
    
	/**
     * dbList api call
	 *
	 */
	public static DBListInfo[] dbList() {
		Object[] dbinfo = (Object[]) FundSession.dbList("", "-all");
		// The cast succeeds only if the returned array's runtime type is DBListInfo[]. An Object[]
		// merely holding DBListInfo elements would throw ClassCastException.
		return (DBListInfo[]) dbinfo;
	}

    /**
     * activedbList api call
	 *
	 */
	public static ActiveDatabaseInfo[] activedbList(String nodeName) {
		Object[] dbinfo = (Object[]) FundSession.activedbList(
										nodeName);
		// As in dbList, the returned array must have the runtime type ActiveDatabaseInfo[] for
		// this cast to pass.
		return (ActiveDatabaseInfo[]) dbinfo;
	}

/**
     * dbList api call
	 *
	 */
    public static DBListInfo[] dbList(String nodeName) {
		// The "@" prefix aims the listing at the named node. The variants without a node pass an
		// empty string instead.
		Object[] dbinfo = (Object[]) FundSession.dbList(
											"@" + nodeName, "-all");
		return (DBListInfo[]) dbinfo;
	}


    /**
     * dbList api call
	 *
	 */
    public static DBListInfo[] dbListOwnedBy(String userName) {
		// The flag and the user name travel as one option string separated by a space.
		Object[] dbinfo = (Object[]) FundSession.dbList("", "-owner " + userName);
		return (DBListInfo[]) dbinfo;
	}


    /**
     * dbList api call
	 *
	 */
    public static DBListInfo[] dbListOwnedBy(String nodeName, String userName) {
		Object[] dbinfo = (Object[]) FundSession.dbList(
											"@"+ nodeName, "-owner " + userName);
		return (DBListInfo[]) dbinfo;
	}

    /**
     * dbList api call
	 *
	 */
    public static DBListInfo[] namedDBInfo(String logicalName) {
		// The logical name is joined to "-d " in one option string.
		Object[] dbinfo = (Object[]) FundSession.dbList("", "-d " + logicalName);
		return (DBListInfo[]) dbinfo;
	}


    /**
     * dbList api call
	 *
	 */
    public static DBListInfo[] dbListInBralevoDBDirectory() {
		Object[] dbinfo = (Object[]) FundSession.dbList("", "-dir");
		return (DBListInfo[]) dbinfo;
	}


    /**
     * DBUser api call
	 *
	 */

    public static DBUserInfo[] getDBUsers(String logicalName) {
		Object[] userinfo = (Object[]) FundSession.userList(
								logicalName, "-list");
		// The returned array must have the runtime type DBUserInfo[] for this cast to pass.
		return (DBUserInfo[]) userinfo;
	}
	
	/**
	 * DBUser api call
	 */
	public static boolean hasPublicAccess(String logicalname) {
		boolean hasAccess = false;
		int cnt;
		Object[] userinfo = (Object[]) FundSession.userList(
				logicalname, "-list");
		// Requires a non-null list, since a null one throws NullPointerException here. An empty
		// list returns false. The match on "PUBLIC_ALL" is exact and case-sensitive.
		for(cnt = 0 ; cnt < userinfo.length; cnt++) {
			if(((DBUserInfo)userinfo[cnt]).getUserName().equals("PUBLIC_ALL")) {
				hasAccess = true;
				break;
			}
		}
		return hasAccess;
	}

    /**
     * DBUser api call
	 *
	 */
    public static void addDBUser(String logicalName,
                                 String userName,
                                 String password, 
                                 String mode) {
		String param[] = {"-add", " ", "-n", userName, 
                          "-passwd", password, "-m", mode};
        CUtilApi.dbuser(logicalName, param);
	}


    /**
     * DBUser api call
     *
     */
    public static void addDBUser(String logicalName,
                                 String userName,
                                 String password, 
                                 String mode, 
                                 String DBApassword) {
		String param[] = {"-add", " ", "-n", userName, "-passwd", password, 
                          "-m", mode, "-password", DBApassword};
        CUtilApi.dbuser(logicalName, param);
    }

    /**
     * DBUser api call
     *
     */
    public static void addDBUser(String logicalName,
                                 String userName,
                                 String password, 
                                 String mode, 
                                 String role, 
                                 String DBApassword) {
		String param[] = {"-add", " ", "-n", userName, "-passwd", password, 
                          "-m", mode, "-role", role, "-password", DBApassword};
        CUtilApi.dbuser(logicalName, param);
    }

    /**
     * Changes a database user's password through the dbuser call.
     */
    public static void changeUserPassword(String logicalName, 
                                          String userName, 
                                          String oldPasswd,
                                          String newPasswd) {
        // newPasswd follows "-passwd" and oldPasswd follows "-opasswd", the reverse of the
        // parameter order. Swapping them would set the old password.
        String param[] = {"-chpasswd", " ", "-n", userName, "-passwd", 
                                    newPasswd, "-opasswd", oldPasswd};
        CUtilApi.dbuser(logicalName, param);
    }

    /**
	 * DBUser api call
	 */
	public static void addPublicAccess(String logicalName) {
		String param[] = {"-add", " ", "-P", " "};
		CUtilApi.dbuser(logicalName, param);
	}
	
	/**
	 * DBUser api call
	 */
	public static void addPublicAccess(String logicalName, String password) {
		String param[] = {"-add", " ", "-P", " ", "-password", password};
		CUtilApi.dbuser(logicalName, param);
	}
    /**
     * DBUser api call with the given options
     */
	public static void dbUser(String logicalName, Properties options) {
		CUtilApi.dbuser(logicalName, propertiesToStringArray(options));
	}

    /**    
     * DBUser api call
     */
    public static void removeDBUser(String logicalName, String userName) {
        String param[] = {"-delete", " ", "-n", userName};
        CUtilApi.dbuser(logicalName, param);
		
	}

    /**
     * DBUser api call
     */
    public static void removeDBUser(String logicalName, String userName, String password) {
        String param[] = {"-delete", " ", "-n", userName, "-password", password};
        CUtilApi.dbuser(logicalName, param);
		
	}

	
	/**
	 * DBUser api call
	 */
	public static void removePublicAccess(String logicalName) {
		String param[] = {"-delete", " ", "-P", " "};
		CUtilApi.dbuser(logicalName, param);
    }
	
	/**
	 * DBUser api call
	 */
	public static void removePublicAccess(String logicalName, String password) {
		String param[] = {"-delete", " ", "-P", " ", "-password", password};
		CUtilApi.dbuser(logicalName, param);
	}

    /**
	 * Sets or prints the database mode according to the given option.
	 */
	public static String dbInfo(String logicalName, String option){
        String opt = option.trim();
        String helpOption = 
            "options: \n" +
			"\t-m [-password <password>]    set multi-user mode & Password for DBA\n" +
			"\t-0 [-password <password>]    set unstartable mode & Password for DBA\n" +
			"\t-1 [-password <password>]    set DBA-only single-connection mode & Password for DBA\n" +
			"\t-d [-password <password>]    set DBA-only multi-connection mode & Password for DBA\n" +
			"\t-r [-password <password>]    set read-only mode & Password for DBA\n" +
			"\t-p [-password <password>]    print existing database mode & set Password for DBA\n" +
			"\t-c [-password <password>]    create a new .lock file & set Password for DBA";
        // Only the leading flag is checked, and anything after it, such as a password, goes
        // through untouched. An unknown flag throws with the usage text as the message.
        if (!(opt.startsWith("-m") || opt.startsWith("-0") || 
                    opt.startsWith("-1") || opt.startsWith("-d") ||
                    opt.startsWith("-r") || opt.startsWith("-p") ||
                    opt.startsWith("-c") || opt.startsWith("-password"))) {
            throw new IllegalArgumentException(helpOption);
        }

        int index = opt.indexOf("-password");
        if (index != -1) {
            // The text from "-password" onward is split on single spaces. One piece means the flag
            // came with no value: "-m -password" gives ["-password"], so an explicit empty quoted
            // argument is appended to the untrimmed option. "-m -password x" gives two pieces and
            // is passed as it is.
            String split[] = opt.substring(index).split(" ");
            if (split.length == 1) {
                // This is the case of providing an empty password
                option = option + " \"\"";
            }
        }
        return "Database is in " + 
            FundSession.dbInfo(logicalName, option) + " mode ...";
    }

	/**
     * compares the named database to given profile
	 * @param logicalName
	 * @return returns information about profile parameters different from
	 *  the default parameters seen in a created profile. If the logicalName
	 *  inserted is for a standalone, only one object will be returned, and 
	 *  if it is a master or slave replica, an array of two will be returned 
	 *  with the first holding master, and the second holding slave
	 */
	public static CompareDBResult[] compareDb(String logicalName, String profileName, Properties options) {
        Object [] results = (Object []) CUtilApi.comparedb(logicalName, profileName, propertiesToStringArray(options));
		// The cast needs a runtime CompareDBResult[], not an Object[] of results.
		return (CompareDBResult []) results;
	}

	/**
	 * Returns mode information about the named database.
	 * @param logicalName
	 * @return the state of the database.
	 */
	public static String namedDBMode(String logicalName){
		return "mode is " + 
            FundSession.namedDBMode(logicalName, "-dbget");
	}

    /**
	 * Returns mode information about the named database.
	 * @param logicalName
	 * @param password
	 * @return the state of the database.
	 */
	public static String namedDBMode(String logicalName, String password){
        // The password is joined into the option string after a space.
        String opt = "-dbget -password " + password;
		return "mode is " + 
            FundSession.namedDBMode(logicalName, opt);
	}

	/**
	 * Defines a schema for the named database
	 * 
	 */
	public static void defineSchema(String dbname, 
									String schemaPath) {
		// Every schema call pairs "-y" with a single space, and the force, evolve and rename
		// variants add one more value-less flag.
		String params[] = {"-y", " "};
		CUtilApi.defineschema(dbname, schemaPath, params);
	}

	/**
	 * Evolves the schema of the named database
	 * 
	 */
	public static void evolveSchema(String dbname, 
									String schemaPath) {
		String params[] = {"-y", " ", "-e", " "};
		CUtilApi.evolveschema(dbname, schemaPath, params);
	}

	/**
	 * Renames schema classes of the named database
	 * 
	 */
	public static void renameSchema(String dbname, 
									String schemaPath) {
		String params[] = {"-y", " ", "-r", " "};
		CUtilApi.renameschema(dbname, schemaPath, params);
	}

	/**
	 * Defines a schema for the named database with the force option
	 * 
	 */
	public static void defineSchemaWithForce(String dbname, 
											 String schemaPath) {
		String params[] = {"-y", " ", "-f", " "};
		CUtilApi.defineschemawithforce(dbname, schemaPath, params);
	}

    /**
	 * Provide info about the BE
	 */
	public static DBEnvInfo dbEnvInfo() {
		Object info = (Object) FundSession.envInfo("", "-i");
		// The returned object must be a DBEnvInfo or this cast throws.
		return (DBEnvInfo) info;
	}

    /**
	 * Provide info about the BE
	 */
    public static DBEnvInfo dbEnvInfo(String nodeName) {
		Object info = (Object) FundSession.envInfo(
												"@"+ nodeName, "-i");
		return (DBEnvInfo) info;
	}

    /**
	 * Get the default path for external files in the BE
	 */
    public static String dbPath() {
        // Each of these getters runs a fresh environment query. To read several fields, call
        // dbEnvInfo once and use the returned object.
        return dbEnvInfo().dbPath;
    }

    /**
	 * Find the BE version
	 */
    public static String bralevoVersion() {
        return dbEnvInfo().version;
    }

    /**
	 * Root path of the BE
	 */
    public static String bralevoRootPath() {
        return dbEnvInfo().rootPath;
    }

    /**
	 * Runtime path for the BE
	 */
    public static String bralevoRuntimePath() {
        return dbEnvInfo().bralevoRuntimePath;
    }

    /**
	 * dbid node
	 */
    public static String dbidNode() {
        return dbEnvInfo().dbidNode;
    }

    /**
	 * dbid path
	 */
    public static String dbidPath() {
        return dbEnvInfo().dbidPath;
    }

	/**
     * Performs a convertdb operation on the named database
	 * @param logicalname
	 * @param options
	 *(eg. -n newdbname)
	 * @throws VException
	 */
	public static void convertDB(String logicalname, Properties options) {
		CUtilApi.convertdb(logicalname,propertiesToStringArray(options));
	}

	/**
     * compares the two named databases
     * @param logicalname1
     * @param logicalname2
	 * @return returns information about the differences between the
	 *  two databases
	 */
    public static DBCompareResult compareDBs(String logicalname1, 
											 String logicalname2, 
											 Properties options) {
        // The result must be a DBCompareResult or the cast throws.
        Object results = (Object)
		CUtilApi.comparedbs(logicalname1, 
							logicalname2,  
							propertiesToStringArray(options));
        return (DBCompareResult) results;
	}
    /**
     * Do a detailed comparison of two databases
     *
     * @param logicalname1
     * @param logicalname2
     * @param options
     * @param fileName the file to which detaills are written
     * @return number of differences found
     */
    public static int compareDBsAdvanced(String logicalname1, 
                                         String logicalname2, 
                                         Properties options, 
                                         String fileName) {
        // The detailed differences go to fileName, and only their count is returned.
        return CUtilApi.comparedbsadvanced(logicalname1, 
                                           logicalname2,  
                                           propertiesToStringArray(options), 
                                           fileName);
    }

	/********************************************************************
	 * 							UTILITIES
	 *******************************************************************/

	static String[] propertiesToStringArray(Properties p) {
		Enumeration e = p.keys();
		// Two slots per entry, key then value, e.g. {-n=x, -i= } gives four strings. Only the
		// object's own entries are counted and enumerated, so values held only in defaults are not
		// passed. Hashtable order applies, so flags may reach the utility in any order. A
		// non-String key fails the cast below, and getProperty turns a non-String value into "".
		String[] s = new String[p.size() * 2];
		int i = 0;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String val = p.getProperty(key, "");
			s[i++] = key;
			s[i++] = val;
		}
		return s;
	}

    static String[] hashtableToStringArray(Hashtable p) {
        Enumeration kEnum = p.keys();
        Vector s = new Vector();

        while (kEnum.hasMoreElements()) {
            String key = (String) kEnum.nextElement();
            Object val = p.get(key);
            // A String value gives one key/value pair. A Properties value gives one pair per
            // entry, repeating the key each time: key K holding {a=1, b=2} yields K, "a 1", K, "b
            // 2". Values of any other type are dropped.
            if(val instanceof java.lang.String) {
                s.addElement(key);
                s.addElement(val);
            } else if(val instanceof java.util.Properties) {
                // each property becomes a "name value" entry under the same key
                Properties v = (Properties)p.get(key);
                Enumeration vEnum = v.propertyNames();
                while(vEnum.hasMoreElements()) {
                    String k = (String)vEnum.nextElement();
                    s.addElement(key);
                    // Each entry value is cast to String, so a nested non-String value throws
                    // ClassCastException.
                    String o = (String)v.get(k);
                    s.addElement(k + " " + o);
                }
            }
        }
        String[] ret = new String[s.size()];
        for (int i = 0; i < s.size(); i ++)
            ret[i] = (String)s.elementAt(i);
        return ret;

    }

	static Hashtable stringArrayToHashtable(String[] x) {
		Hashtable ret = new Hashtable();

		// Expects flag/value pairs, so the array length must be even. With an odd length, reading
		// the last value throws ArrayIndexOutOfBoundsException.
		for(int i = 0; i < x.length; i += 2) {
			String key = x[i];
			String val = x[i+1];
			// Values of special parameters are gathered into one Properties per key. A key that
			// appears several times has all its lines merged, and a later line with the same name
			// overwrites an earlier one.
			if (BEProfile.is_SpecialParameter(key) || FEProfile.is_SpecialParameter(key)) {
				// value holds newline-separated "name value" lines
				Properties vs = (Properties)ret.get(key);
				if (vs == null)
					vs = new Properties();
				// A null or empty value still stores an empty Properties under the key.
				if (val != null && val.length() != 0) {
					StringTokenizer tok = new StringTokenizer(val, "\n");
					while (tok.hasMoreTokens()) {
						String t = tok.nextToken();
						// Each line is split at its first space, so "a 1 2" becomes a -> "1 2". A
						// line without a space makes indexOf return -1 and substring throw, so
						// every line must hold a name, a space and a value.
						int n = t.indexOf(' ');
						String k2 = t.substring(0, n);
						String v2 = t.substring(n + 1);
						vs.put(k2, v2);
					}
				}
				ret.put(key, vs);
			} else {
				// For ordinary keys the last pair with a given key wins.
				ret.put(key, val);
			}
		}
		return ret;
	}






}
