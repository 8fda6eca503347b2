/*
 * Base for XA resources that each own one vendor session. initialize reads its settings from a map
 * and builds session properties, always adding 0x400 to the option bits. It creates the session,
 * retrying once on VException error 3009, and records resource usage. getConnection wraps the
 * session in a VConnectionImpl; cleanup invalidates that connection and clears a TransSession's
 * Java cache, and destroy ends the session. SessionPoolImpl hands out the same session and, for
 * optimistic resources, sets thread option 1 in get and clears it in release. The other methods
 * use the session, so initialize must run first.
 */
package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.jvi.cci.VConnectionImpl;
import com.bralevo.connector.spi.AbstractManagedConnection;
import com.bralevo.connector.spi.JCAXAResource;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;
import com.bralevo.odmg.Database;
import com.bralevo.odmg.DatabaseOpenException;
import com.bralevo.odmg.Transaction;
import com.bralevo.trans.TransSession;
import com.bralevo.xa.SessionPool;

import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ResourceAdapterInternalException;
import javax.transaction.xa.XAResource;

public abstract class AbstractJCAXAResource extends AbstractJviResource implements JCAXAResource {
    protected XAResource xaRes;
    /**
     * Copied from SupportXASharing in initialize; when true, leaving the current transaction
     * removes the managed connection from its mapping.
     */
    private boolean supportSharing = false;
    /**
     * Upper bound on creation attempts: one first try plus one retry.
     */
    private static final int RETRY_MAX = 2;

    public void initialize(Map map) throws ResourceAdapterInternalException {
		JCALog.verbose("XA", "AbstractJCAXAResource", " initializing JCAXAResource");
		// Unboxing needs a non-null Boolean stored under this key.
		supportSharing = (Boolean) map.get("SupportXASharing");
		Properties sessProps = new Properties();
		
		// check for required connection configuration properties
		database = (String)map.get("Database");
		String newDbName = new String();
		// The database.name system property overrides the map entry.
		if ((newDbName = System.getProperty("database.name")) != null) {
			database = newDbName;
		}
		// Only null is rejected here; an empty name is passed on.
		if (database == null){
			throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14001), "14001");
		}
		sessProps.setProperty("database", database);
	
		String options = (String)map.get("SessionOptions");
		String optStr = options;
		
		// The default prefix XASession is written back into the map, so later readers of
		// XABranchName see the prefix actually used.
		String sessionPrefix = (String)map.get("XABranchName");
		if (sessionPrefix == null)
			sessionPrefix = "XASession";
		// replace sessionPrefix with actuall sessionPrefix
		map.put("XABranchName", sessionPrefix);
		sessionName = getSessionName(sessionPrefix);
		sessProps.setProperty( "sessionName", sessionName);

		// Without options the value is 0x1000000|0x400 = 16778240.
		if (options == null){
			// default options
			options = "16778240";
		} else {
			// Tokens are split on commas but not trimmed, so a space after a comma makes the next
			// token unknown, and it is rejected with 14008.
			int index = options.indexOf(",");
			Vector optionVals = new Vector();
			while (index > 0) {
				optionVals.add(options.substring(0,index));
				options = options.substring(index+1);
				index = options.indexOf(",");
			}
			if (options.length() > 0) {
				optionVals.add(options);
			}

			int iOptionVal = 0;
			
			for (int i=0; i < optionVals.size(); i++) {
				options = (String)optionVals.get(i);
				if (options.equalsIgnoreCase("READ")) { 
					iOptionVal |= 0x100;
				} else if (options.equalsIgnoreCase("READ_WRITE")) { 
					iOptionVal |= 0x300;
				} else if (options.equalsIgnoreCase("OPTIMISTIC")) { 
					iOptionVal |= 8;
					// destroy and SessionPoolImpl read isOptimistic to decide whether to set or
					// clear thread option 1.
					isOptimistic = true;
				} else if (options.equalsIgnoreCase("DEFAULT")) { 
				} else {
					isOptimistic = false;
					throw new ResourceAdapterInternalException(ErrorConstants.getErrorString(14008,
									new String( "options" + "=" + optStr)),
							"14008");
				}
			}

			// 0x1000000 and 0x400 are always added; READ_WRITE gives 0x300|0x1000000|0x400 =
			// 16779008.
			options = (iOptionVal | 0x1000000 | 0x400) + "";
		}
		sessProps.setProperty( "options", options);
		
		// lockmode
		String lockMode = (String)map.get("LockMode");
		// Null or RLOCK map to 3; an empty string is not defaulted and passes through unchanged,
		// like any other unknown value.
		if (lockMode == null || lockMode.equalsIgnoreCase("RLOCK"))
			lockMode = "3";
		else if (lockMode.equalsIgnoreCase("WLOCK"))
						lockMode = "1";
		else if (lockMode.equalsIgnoreCase("ULOCK"))
						lockMode = "2";
		else if (lockMode.equalsIgnoreCase("NOLOCK"))
						lockMode = "0";
		sessProps.setProperty("lockmode", lockMode);
		
		// user name and password
		String userName = (String)map.get("UserName");
		// Credentials are added for any non-null user name, even an empty one; a null password
		// becomes an empty string.
		if (userName != null){
			String password = (String)map.get("Password");
			if (password == null)
				password = "";
			sessProps.setProperty("userName" , userName);
			sessProps.setProperty("userPassword" , password);
		}
			
		// create the session
                int retryNum = 0;
		// The session type is read once before the loop, so a retry builds the same kind of
		// session.
		String sessionType = (String)map.get("SessionType");
                // creation failing with error 3009 is retried once
                while(retryNum < RETRY_MAX) {
                    try
                        {
                            // Null or TRANSSESSION gives TransSession; unlike the non-managed
                            // factory, an empty type string goes to createCustomSession.
                            if (sessionType != null && !sessionType.equalsIgnoreCase("TRANSSESSION")) {
                                if (sessionType.equalsIgnoreCase("FUNDSESSION")) {
                                    JCALog.debug("XA", "AbstractJCAXAResource", " creating session of type FUNDSESSION");
                                    session = new FundSession(sessProps);
                                } else if (sessionType.equalsIgnoreCase("ODMGSESSION")) {
                                    JCALog.debug("XA", "AbstractJCAXAResource", " creating session of type ODMGSESSION");
                                    // A new Database is stored under OdmgDatabase when that key is
                                    // absent, but the result of Database.open is kept only in the
                                    // local variable.
                                    Database db = (Database)map.get("OdmgDatabase");
                                    if (db == null){
                                        db = new Database();
                                        map.put("OdmgDatabase", db);
                                    }
                                    try{
                                        db = Database.open(database, 2);
                                    } catch (DatabaseOpenException dbex){
                                        // failure to open is ignored
                                    }
                                    Transaction tx = new Transaction(db, null, sessProps);
                                    tx.begin();
                                    session = tx.session();
                                } else {
                                    JCALog.debug("XA", "AbstractJCAXAResource", " creating session of type " + sessionType);
                                    // custom_session stays true if createCustomSession throws, and
                                    // the catch block then picks error 14042.
                                    custom_session = true;
                                    session = createCustomSession(sessionType, sessProps);
                                    custom_session = false;
                                }
                            }
                            // default is TransSession
                            else {
                                JCALog.debug("XA", "AbstractJCAXAResource", " creating session of type TRANSSESSION");
                                session = new TransSession(sessProps);
                            }
			
                            // possible flag setting
                            Boolean val = (Boolean)map.get("EvolveSchema");
                            boolean evolveSchema = (val == null) ? false : val.booleanValue();
			
                            // set evolve schema
                            if (evolveSchema && session instanceof TransSession)
                                ((TransSession)session).setSchemaOption(1);

                            // Resource usage and the transaction flag are set only after a session
                            // was created.
                            resUsage = new ResourceUsageImpl(map);
                            inCurrentTx = false;
                            JCALog.debug("XA", "AbstractJCAXAResource", " successfully created a session: " + sessionName +
                                         "for database " + database);
                            break;
                        }
                        catch( Throwable ex ){
                            // A failed attempt ends the session when it reports a live connection
                            // and sets the field to null, so the retry starts from no session.
                            if (session != null){
                                FundSession sess = session;
                                if(sess != null){
                                    sess.setSession();
                                    if (sess.checkConnectionStatus(null))
                                        sess.endSession();
                                    sess = null;
                                }
                                session = null;
                            }
                            // A first failure with errno 3009 sets retryNum to 1 and loops again;
                            // a second such failure, or any other failure, falls through and
                            // throws.
                            if( ex instanceof VException && ((VException)ex).getErrno() == 3009 && retryNum != RETRY_MAX - 1) {
                                ++ retryNum;
                            } else {
                        
                                JCALog.debug("XA", "AbstractJCAXAResource", " failed session creation with ex: " + ex.getMessage());
                                int errornum = 14034;
                                if (custom_session)
                                    errornum = 14042;
                                // The error is 14034 by default or 14042 for custom types; the
                                // cause is linked only when it is an Exception, because
                                // setLinkedException takes Exception.
                                ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(ErrorConstants.getErrorString(errornum, ex,
                                                                                                                                            new String("Database=" + database)),
                                                                                                               errornum + "");
                                if (ex instanceof Exception)
                                    resEx.setLinkedException((Exception)ex);
                                throw resEx;
                            }
                        }
                }

    }
    
	@Override
    public void cleanup() throws ResourceException {
		JCALog.debug("XA", "AbstractJCAXAResource", " cleaning up the resource: " + toString());
                // The session is left only when some session is attached to the current thread.
                if (FundSession.sessionOfCurrentThread() != null)
                    session.leaveSession();
		
		// finish with the connection
		if (connection != null) {
			JCALog.debug("XA", "AbstractJCAXAResource", " invalidating the connection: " + connection.toString());
			((VConnectionImpl)connection).invalidate();
			// A TransSession's Java cache is cleared between setSession and leaveSession.
			if (session instanceof TransSession){
				session.setSession();
				((TransSession)session).clearJavaCache(false);
				session.leaveSession();
			}
			// Clearing the field lets a later getConnection build a new handle on the same
			// session.
			connection = null;
		}
    }
    
    public void destroy() throws ResourceException {
		try{
    		JCALog.debug("XA", "AbstractJCAXAResource", " destroying the resource: sessionName=" + sessionName + ", database=" + database);
			// attach the session to this thread before ending it
			session.setSession();
			// Optimistic resources clear thread option 1 before the session ends, as
			// SessionPoolImpl.release does.
			if (isOptimistic){
				// reset an earlier set thread option
				if (session.getThreadOptions() == 1)
					session.unsetThreadOptions(1);
			}
			// endSession is passed 2048; a VException becomes error 14030, and the connection
			// below is then left as it was.
			session.endSession(2048);
		} catch (VException ex){
                    JCALog.debug("XA", "AbstractJCAXAResource", " failed to destroy the resource: " + sessionName + ", database=" + database);
                    ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(ErrorConstants.getErrorString(14030, ex, toString()), "14030");
                    resEx.setLinkedException(ex);
                    throw resEx;
		}
		
		// release connection
		if (connection != null) {
                    JCALog.debug("XA", "AbstractJCAXAResource", " invalidating the connection: " + connection.toString());
			((VConnectionImpl)connection).invalidate();
			connection = null;
		}
    }
    
	@Override
    public Object getConnection(ManagedConnection mc, boolean supportsLocalTx) throws ResourceException {
		// The superclass call runs first, then a new VConnectionImpl replaces any connection
		// already held in the field.
		super.getConnection(mc, supportsLocalTx);
		connection = new VConnectionImpl(mc, session);
		JCALog.debug("XA", "AbstractJCAXAResource", " creating and returning a new connection: " + connection.toString());			
		return connection;
    }

	@Override
    public void setInCurrentTx(boolean inCurrentTx){
    	super.setInCurrentTx(inCurrentTx);
		// Removal happens only when sharing is on, a connection exists and the resource is leaving
		// the transaction.
		if (supportSharing && connection != null && inCurrentTx == false)
			((AbstractManagedConnection)((VConnectionImpl)connection).getManagedConnection()).removeFromMapping();
    }
    
    /**
     * Pool over the single session it was given; the keyed get returns that same session.
     */
    protected class SessionPoolImpl implements SessionPool {
		FundSession session;
	
		public SessionPoolImpl(FundSession session){
			this.session = session;
		}
	
		public FundSession get(){
			// Each get calls setSession and, for optimistic resources, sets thread option 1 when
			// it is not already set.
			session.setSession();
			if (isOptimistic){
				// set the thread option for optimistic sessions
				if (session.getThreadOptions() != 1)
					session.setThreadOptions(1);
			}
			return session;
		}

		public FundSession get(Object key){
			return get();
		}

		public void release(FundSession session){
			// A null session is ignored; otherwise thread option 1 is cleared for optimistic
			// resources and leaveSession follows, reversing get.
			if (session != null){
				if (isOptimistic){
					// reset an earlier set thread option
					if (session.getThreadOptions() == 1)
						session.unsetThreadOptions(1);
				}
				session.leaveSession();
			}
		}
    }
	
}
