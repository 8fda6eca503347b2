/*
 * Builds a vendor session for the non-managed connector from a ConnectionConfig. create() gathers
 * the database name, option bits, a generated session name, the lock mode and credentials into a
 * Properties object, then picks the session class from the configured session type. It then
 * applies schema evolution and attaches any extra databases. The database.name system property
 * overrides the configured database. The db field is shared across create calls and holds the last
 * Database used for an ODMG session. Any failure ends a partly built session and is rethrown as a
 * RuntimeException.
 */
package com.bralevo.connector.jvi.nonmanaged;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.jvi.spi.AbstractJviResource;
import com.bralevo.fund.FundSession;
import com.bralevo.odmg.Database;
import com.bralevo.odmg.DatabaseOpenException;
import com.bralevo.odmg.Transaction;
import com.bralevo.trans.TransSession;
import com.bralevo.xa.SessionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.Vector;

import javax.resource.spi.ResourceAdapterInternalException;

/**
 * implementation for SessionFactory
 * creates a new session from the connection configuration
 *
 */
class SessionFactoryImpl implements SessionFactory {

	/**
	 * Configuration read on each create call; it is replaced with a fresh ConnectionConfig when
	 * null.
	 */
	ConnectionConfig configObject;

	// prefix for the names of sessions
	private static final String SESS_PRE = "Session";
	/**
	 * Starts null, is set on the first ODMG create, and is reassigned from Database.open on every
	 * later one.
	 */
	private Database db;

	SessionFactoryImpl(ConnectionConfig configObject){
		this.configObject=configObject;
		// odmg db for creating odmg sessions
		db = null;
	}
    /**
     * create a fund session
     * @return  FundSession
     */
	public FundSession create(){
		// session is declared outside the try so the catch block can end a session that was built
		// before a later step failed.
		FundSession session = null;
		String database = null;
		String sessionPrefix = null;
		String sessionName = null;
		String lockMode;
		Properties sessProps = new Properties();

                // A null config is replaced rather than rejected, so a default ConnectionConfig
                // decides every setting below.
                if (configObject == null)
                    configObject = new ConnectionConfig();

		try {
			// check for required connection configuration properties
			database = configObject.getDatabaseName();
			String newDbName = new String();
			// The JVM-wide database.name property wins over the configured name even when it is
			// empty, and the empty check below then rejects it.
			if ((newDbName = System.getProperty("database.name")) != null) {
				database = newDbName;
			}

			// A null or empty name fails with error 14001 before any session work starts.
			if (database==null || database.equals("")){
				// throw a ResourceAdapterInternalException
				throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14001), "14001");
			}
			sessProps.setProperty("database", database);

			// parse the comma separated session options
            String options = configObject.getSessionOptions();
            String optStr = options;
			if (options != null && !options.equals("")){
                                // fix up the option string
                                options = options.trim();

                                int iOptionVal = 0;
                                // Splits on commas and trims each token, so " READ , OPTIMISTIC "
                                // yields READ and OPTIMISTIC; the loop only splits at an index
                                // above 0.
                                int index = options.indexOf(",");
                                Vector optionVals = new Vector();
                                while (index > 0) {
                                    optionVals.add(options.substring(0,index).trim());
                                    options = options.substring(index+1).trim();
                                    index = options.indexOf(",");
                                }
                                // Adds the text after the last comma; a trailing comma leaves an
                                // empty remainder here, so no empty token is added.
                                if (options.length() > 0) {
                                    optionVals.add(options);
                                }

                                // Each known token ORs its bits into iOptionVal and DEFAULT adds
                                // none; any other token aborts with 14008, quoting the untrimmed
                                // original option string.
                                for (int i=0; i < optionVals.size(); i++) {
                                    options = (String)optionVals.get(i);
                                    if (options.equalsIgnoreCase("READ")) { 
					iOptionVal |= 0x100;
                                    } else if (options.equalsIgnoreCase("READ_WRITE")) { 
					iOptionVal |= 0x300;
                                    } else if (options.equalsIgnoreCase("OPTIMISTIC")) { 
					iOptionVal |= 8;
                                    } else if (options.equalsIgnoreCase("DEFAULT")) { 
				    } else {
                                        throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14008,
                                                                                                                 new String( "options" + "=" + optStr)),
                                                                                        "14008");
                                    }
                                }
                                // 0x1000000 is always set, so READ,OPTIMISTIC gives
                                // 0x100|8|0x1000000 = 16777480, stored as a decimal string; the
                                // default below is 0x1000000 alone.
                                options = (iOptionVal | 0x1000000) + "";
			} else {
				// default options
				options = "16777216";
			}
			sessProps.setProperty("options", options);

			// unique session name
			sessionPrefix = SESS_PRE;
			// The name is built by the shared helper from the Session prefix.
			sessionName = AbstractJviResource.getSessionName(sessionPrefix);
			sessProps.setProperty("sessionName", sessionName);

			// lockmode
			lockMode = configObject.getLockMode();
			// Null, empty or RLOCK map to 3, WLOCK to 1, ULOCK to 2 and NOLOCK to 0; any other
			// text goes into lockmode unchanged.
			if (lockMode == null || lockMode.equals("") || lockMode.equalsIgnoreCase("RLOCK"))
				lockMode = "3";
			else if (lockMode.equalsIgnoreCase("WLOCK"))
							lockMode = "1";
			else if (lockMode.equalsIgnoreCase("ULOCK"))
							lockMode = "2";
			else if (lockMode.equalsIgnoreCase("NOLOCK"))
							lockMode = "0";
			sessProps.setProperty("lockmode", lockMode);

			// user name and password
			String userName = configObject.getUserName();
			// Credentials are set only for a non-empty user name; a null password becomes an empty
			// string, because Properties rejects null values.
			if (userName != null && !userName.equals("")){
				String password = configObject.getPassword();
				if (password == null)
					password = "";
				sessProps.setProperty("userName" , userName);
				sessProps.setProperty("userPassword" , password);
			}

			// create the session
            String sessionType = configObject.getSessionType();
			// Null, empty or TRANSSESSION select TransSession, FUNDSESSION and ODMGSESSION select
			// those kinds, and any other name goes to createCustomSession.
			if (sessionType != null && !sessionType.equals("") && !sessionType.equalsIgnoreCase("TRANSSESSION")){
                                if (sessionType.equalsIgnoreCase("FUNDSESSION")){
                                    session = new FundSession(sessProps);
                                }
                                else if (sessionType.equalsIgnoreCase("ODMGSESSION")){
					if (db == null){
						db = new Database();
					}
					// If opening throws DatabaseOpenException, db keeps the instance it already
					// held and the transaction is built on that.
					try{
						db = Database.open(database, 2);
					} catch (DatabaseOpenException dbex){
						// failure to open is ignored
					}
					// create a new session
					Transaction tx = new Transaction(db, null, sessProps);
					// The session is taken from the transaction only after begin.
					tx.begin();
					session = tx.session();
                                } else {
                                    session = AbstractJviResource.createCustomSession(sessionType, sessProps);
                                }
			}
			// default is TransSession
			else{
				session = new TransSession(sessProps);
			}

			// The evolve flag is applied only to TransSession instances; other session kinds skip
			// it.
			boolean evolveSchema = configObject.getEvolveSchema();
			// set evolve schema
			if (evolveSchema && session instanceof TransSession)
				((TransSession)session).setSchemaOption(1);

			// connect to any extra databases
			String dbStr = configObject.getConnectedDatabases();
			// Extra database names are separated by spaces, so "a  b" connects a and then b; each
			// connect is wrapped in setSession and leaveSession.
			if (dbStr != null){
				dbStr = dbStr.trim();
				int index = dbStr.indexOf(" ");
				while (index > 0){
					String dbName = dbStr.substring(0,index);
					dbStr = dbStr.substring(index+1).trim();
					dbName = dbName.trim();
					session.setSession();
					session.connectDatabase(dbName);
					session.leaveSession();
					index = dbStr.indexOf(" ");
				}
				// The last name, or the only one when there is no space, is connected after the
				// loop.
				if (dbStr.length() > 0 ){
					session.setSession();
					session.connectDatabase(dbStr);
					session.leaveSession();
				}
			}
			JCALog.debug("JCA","SessionFactory", " successfully created a session: "+
					" SessionName= " + session.getSessionName() +
					", Database= " + session.database());
		} catch (Throwable ex) {
                        // Throwable is caught, so errors as well as exceptions lead to ending a
                        // partly built session before the rethrow.
                        JCALog.debug("JCA","SessionFactory", "failed to create a session for database: "+
                                                            " Database= " + database);
                        if (session != null){
                                FundSession sess = session;
				if (sess != null){
					sess.setSession();
					// endSession runs only when checkConnectionStatus reports true after
					// setSession.
					if (sess.checkConnectionStatus(null))
						sess.endSession();
					sess = null;
				}
			}

                        // The cause is not chained; its stack trace text becomes the message of
                        // the RuntimeException.
                        java.io.StringWriter sw = new java.io.StringWriter();
                        java.io.PrintWriter pw = new java.io.PrintWriter( sw );
                        ex.printStackTrace( pw );
                        RuntimeException rEx = new RuntimeException( sw.getBuffer().toString() );
			throw rEx;
		}
		return session;
	}
}
