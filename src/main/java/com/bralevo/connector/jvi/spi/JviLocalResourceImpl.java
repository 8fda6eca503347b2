/*
 * Manages the database session behind one managed connection used for local transactions.
 * initialize builds a session of the configured type from the connection property map.
 * getConnection wraps that session in connection handles. begin, commit and rollback attach the
 * session to the calling thread around each transaction, and cleanup and destroy release it. A
 * SHARED_SESSION is built once for each key taken from the map's MCFHashCode entry and reused by
 * later resources with that key, with its counters kept in a static table guarded by the class
 * lock. initialize must run before getConnection or the transaction calls, since they use the
 * session it sets.
 */
package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.jvi.cci.VConnectionImpl;
import com.bralevo.connector.spi.LocalResource;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;
import com.bralevo.odmg.Database;
import com.bralevo.odmg.DatabaseOpenException;
import com.bralevo.odmg.Transaction;
import com.bralevo.trans.TransSession;

import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.CommException;
import javax.resource.spi.LocalTransactionException;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ResourceAdapterInternalException;

/**
 * Inherited fields such as session, resUsage, isOptimistic and dropReadLock are set in initialize
 * or initForSharedSession and then read by the transaction and teardown methods.
 */
public class JviLocalResourceImpl extends AbstractJviResource implements LocalResource {
    /**
     * Holds two kinds of entries: the MCF hash code maps to its DefaultSharedSession, and that
     * session object maps to its SharedSessionParams, which carry the usage counters and the
     * shared ResourceUsageImpl. Both entries are added together and removed together, and the
     * counter updates run under the class lock.
     */
    private static Map sharedSessionTable = new Hashtable();
    private static final String SESS_PRE = "Session";
    /**
     * Caps session creation attempts in initialize; a second attempt is made only after a
     * VException with errno 3009.
     */
    private final static int RETRY_MAX = 2; 

    // key of the shared session in the shared session table,
    // passed in initialize()
    private Integer mcfHashCode = null;

    /**
     * True when this resource uses a session from sharedSessionTable; it selects the counted paths
     * in cleanup, destroy, getConnection and commit.
     */
    private boolean isSharedSession = false;    

    public JviLocalResourceImpl() {
        super();
    }

    /**
     * Reads the table key before any setup, so the shared-session path can find or register its
     * session under it.
     */
    public void initialize(Map map) throws ResourceException {
        mcfHashCode = (Integer) map.get("MCFHashCode");
        initialize(map, true);
    }

    /**
     * Builds a new session unless checkSharedSession is true and the map asks for a shared
     * session. In that case initForSharedSession either joins the registered session or calls back
     * here with false, so the check is not repeated.
     */
    public void initialize(Map map, boolean checkSharedSession) throws ResourceException    {
        if (checkSharedSession) {
            if (checkForSharedSession(map)) {
                return;
            }
        }
        JCALog.verbose("LOCAL", "JviLocalResourceImpl"," initializing session");
        // create a vi session

        Properties sessProps = new Properties();

        // get the db path
        database = (String) map.get("Database");
        String newDbName = new String();
        // The database.name system property, when set, takes precedence over the map's Database
        // entry.
        if ((newDbName=System.getProperty("database.name")) != null){
            database = newDbName;
        }
        if (database == null) {
            throw new ResourceAdapterInternalException(
                    ErrorConstants.getErrorString(14001),
                    "14001");
        }
        sessProps.setProperty("database", database);

        // get the session options
        String options = (String) map.get("SessionOptions");
        String optStr = options;
        // With no SessionOptions entry a fixed value is used: 16777472 (0x1000100) for
        // SHARED_SESSION and 16777216 (0x1000000) otherwise. These equal what the lists READ and
        // DEFAULT produce below.
        if (options == null) {
            String sessType = (String) map.get("SessionType");
            if (sessType != null && sessType.equalsIgnoreCase("SHARED_SESSION")) {
                options = "16777472"; 
            }
            else {
                options = "16777216";      
            }
        }
        else {
            // Splits the comma list into trimmed tokens; for "read, optimistic" the loop yields
            // "read", and the remaining "optimistic" is added after the loop.
            options = options.trim();
            int index = options.indexOf(",");
            Vector optionVals = new Vector();
            while (index > 0) {
                optionVals.add(options.substring(0, index).trim());
                options = options.substring(index + 1).trim();
                index = options.indexOf(",");
            }
            if (options.length() > 0) {
                optionVals.add(options);
            }
            // ORs in each token's bits, matching case-insensitively. An unknown token clears
            // isOptimistic and fails with 14008, naming the raw option string.
            int iOptionVal = 0;
            for (int i = 0; i < optionVals.size(); i++) {
                options = (String) optionVals.get(i);
                if (options.equalsIgnoreCase("READ")) {
                    iOptionVal |= 0x100;             
                }
                else if (options.equalsIgnoreCase("READ_WRITE")) {
                    iOptionVal |= 0x300;
                }
                else if (options.equalsIgnoreCase("OPTIMISTIC")) {
                    iOptionVal |= 8;
                    isOptimistic = true;
                }
                else if (options.equalsIgnoreCase("DEFAULT")) {
                    // will use default            
                }
                else {
                    isOptimistic = false; 
                    throw new ResourceAdapterInternalException(
                            ErrorConstants.getErrorString(14008,
                            new String("options="+optStr)), "14008");
                }
            }
            // The 0x1000000 bit is always added, so "READ, OPTIMISTIC" gives 0x100 | 8 | 0x1000000
            // = 16777480, which is passed on as that decimal string.
            iOptionVal |= 0x1000000;
            options = ""+iOptionVal;
        }
        sessProps.setProperty("options", options);

        // The generated name goes into the session properties and is kept in sessionName for the
        // log messages of later calls.
        sessionName = getSessionName(SESS_PRE);
        sessProps.setProperty("sessionName", sessionName);

        // get  LockMode i.e. RLock, NoLock etc... 
        String lockMode = (String) map.get("LockMode");
        // A missing lock mode or RLOCK maps to "3", WLOCK to "1", ULOCK to "2" and NOLOCK to "0";
        // any other text is passed on unchanged.
        if(lockMode != null && !lockMode.equalsIgnoreCase("RLOCK")){
            //set the property object with what the  lockMode entry value 
            if(lockMode.equalsIgnoreCase("WLOCK")){
                lockMode = "1";
            }
            else
                if(lockMode.equalsIgnoreCase("ULOCK")){
                    lockMode = "2";
                }
                else
                    if(lockMode.equalsIgnoreCase("NOLOCK")){
                        lockMode = "0";
                    }
        }else
            lockMode = "3";

        // Add the lockMode to property object
        sessProps.setProperty("lockmode",lockMode);

        String userName = (String) map.get("UserName");
        // Credentials are set only when a user name is present; a missing password then becomes
        // the empty string.
        if (userName != null) {
            String password = (String) map.get("Password");
            if (password == null)
                password = "";
            sessProps.setProperty("userName", userName);
            sessProps.setProperty("userPassword", password);
        }

        int retryNum = 0;

        String sessionType = (String) map.get("SessionType");      
        // Each pass builds the session, connects the extra databases and records resource usage.
        // break leaves the loop on success, and the catch either throws or counts a retry.
        while (retryNum < RETRY_MAX) {
            try {

                // A null or TRANSSESSION type gives a TransSession. FUNDSESSION, ODMGSESSION and
                // SHARED_SESSION are matched next, and any other name is handed to
                // createCustomSession.
                if (sessionType != null && !sessionType.equalsIgnoreCase("TRANSSESSION")) {

                    if (sessionType.equalsIgnoreCase("FUNDSESSION")) {
                        JCALog.debug("LOCAL", "JviLocalResourceImpl"," creating session of type FundSession");
                        session = new FundSession(sessProps);
                    }
                    else if (sessionType.equalsIgnoreCase("ODMGSESSION")) {
                        JCALog.debug("LOCAL", "JviLocalResourceImpl"," creating session of type OdmgSession");
                        Database db = (Database) map.get("OdmgDatabase");
                        if (db == null) {
                            db = new Database();
                            map.put("OdmgDatabase", db);
                        }
                        try {
                            db = Database.open(database, 2);
                        }
                        catch (DatabaseOpenException dbex) {
                            // ignored
                        }
                        // The ODMG session is taken from a Transaction after begin() has been
                        // called on it, with the session properties passed to that Transaction.
                        Transaction tx = new Transaction(db, null, sessProps);
                        tx.begin();
                        session = tx.session();
                    }
                    // shared session
                    else if (sessionType.equalsIgnoreCase("SHARED_SESSION")) {
                        // Registers the new session under mcfHashCode and its params under the
                        // session itself. A second creation for the same key throws 14044, which
                        // is then reported through the catch below.
                        if (!sharedSessionTable.containsKey(mcfHashCode)) {
                            DefaultSharedSession sharedSession = new DefaultSharedSession(sessProps);
                            session = sharedSession;
                            sharedSessionTable.put(mcfHashCode, sharedSession);
                            sharedSessionTable.put(sharedSession, new SharedSessionParams(1));
                            dropReadLock = true; //for shared connection we always drop read lock (as if optimistic)
                            isSharedSession = true ;
                        }
                        else {
                            throw new RuntimeException(ErrorConstants.getErrorString(14044));
                        }
                    }
                    else { //try to create custom session
                        JCALog.debug("LOCAL", "JviLocalResourceImpl"," creating session of type "+sessionType);
                        custom_session = true;//set while creating so a failure is reported as a plugin session error
                        session = createCustomSession(sessionType, sessProps);
                        custom_session = false; // done  
                    }
                }
                else {
                    JCALog.debug("LOCAL", "JviLocalResourceImpl"," creating session of type TransSession");
                    session = new TransSession(sessProps);
                }

                Boolean val = (Boolean) map.get("EvolveSchema");
                boolean evolveSchema = val == null ? false : val.booleanValue();

                // Schema evolution is requested only on a TransSession; for other session types
                // EvolveSchema has no effect.
                if (evolveSchema && (session instanceof TransSession)) {
                    ((TransSession) session).setSchemaOption(1);
                }

                // connect to schemas
                String dbStr = (String) map.get("ConnectedDatabases");        
                // ConnectedDatabases is a space-separated list: "a b" connects a inside the loop
                // and then b after it. Each connect attaches the session to this thread and
                // detaches it afterwards.
                if (dbStr != null) {
                    dbStr = dbStr.trim();
                    int index = dbStr.indexOf(" ");
                    while (index > 0) {
                        String dbName = dbStr.substring(0, index).trim();
                        JCALog.debug("LOCAL", "JviLocalResourceImpl"," connecting to the database "+dbName);
                        session.setSession();
                        session.connectDatabase(dbName);
                        session.leaveSession();
                        dbStr = dbStr.substring(index + 1).trim();
                        index = dbStr.indexOf(" ");
                    }
                    if (dbStr.length() > 0) {
                        JCALog.debug("LOCAL", "JviLocalResourceImpl"," connecting to the database "+dbStr);
                        session.setSession();
                        session.connectDatabase(dbStr);
                        session.leaveSession();
                    }
                }

                // Built from the same map; its afterCommit result decides in commit when the
                // cleanup commit replaces a plain one.
                resUsage = new ResourceUsageImpl(map);
                // Stores this usage tracker in the shared params, so resources that later join
                // through initForSharedSession count against the same tracker.
                if (sessionType != null && sessionType.equalsIgnoreCase("SHARED_SESSION")) {
                    Object sharedSession = sharedSessionTable.get(mcfHashCode);
                    SharedSessionParams params =
                            (SharedSessionParams) sharedSessionTable.get(sharedSession);
                    params.setResourceUsage(resUsage);
                    sharedSessionTable.put(sharedSession, params);

                }

                inCurrentTx = false;

                JCALog.debug("LOCAL", "JviLocalResourceImpl"," successfully created session " + sessionName +
                        " for database " + database);                                            
                break;
            }
            catch (Throwable ex) {
                // A partly built session is ended if still connected, then dropped, and any
                // shared-table entries for this key are removed, so the next attempt starts from
                // nothing.
                if (session != null) {
                    session.setSession();
                    if (session.checkConnectionStatus(null)) {
                        session.endSession();
                    }
                    session = null;
                    if (sharedSessionTable.containsKey(mcfHashCode)) {
                        Object sharedSession = sharedSessionTable.remove(mcfHashCode);
                        if (sharedSessionTable.containsKey(sharedSession)) {
                            sharedSessionTable.remove(sharedSession);
                        }
                    }
                }
                // Only errno 3009 from a VException is retried, and only once: with RETRY_MAX at
                // 2, retryNum 0 leads to a retry and retryNum 1 throws.
                boolean tbe = false;
                if (ex instanceof VException) {
                    VException exception = (VException) ex;
                    tbe = (exception.getErrno() == 3009);
                }
                if (!tbe || retryNum == RETRY_MAX - 1) {
                    JCALog.debug("LOCAL", "JviLocalResourceImpl"," failed to create session for database " + database);                    
                    int errornum = 14034;
                    // custom_session is still true when createCustomSession threw, and that
                    // selects 14042 instead of 14034.
                    if (custom_session)//error creating custom/plugin session
                        errornum = 14042;

                    ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(
                            ErrorConstants.getErrorString(errornum, ex, new String("Database=" + database)),errornum +"");
                    // The cause is linked only when it is an Exception, since setLinkedException
                    // takes an Exception and not an Error.
                    if (ex instanceof Exception) {
                        resEx.setLinkedException((Exception )ex);                    
                    }
                    throw resEx;
                }
                retryNum++;
            }
        }

    }


    /**
     * For a shared session, each cleanup offsets one getConnection by lowering the used-MC count
     * that commit checks before cleaning the shared session.
     */
    public void cleanup() throws ResourceException {
        super.cleanup();
        if (isSharedSession) {
            synchronized(JviLocalResourceImpl.class) {
                Object sharedSession = sharedSessionTable.get(mcfHashCode);
                SharedSessionParams params = (SharedSessionParams) sharedSessionTable.get(sharedSession);
                params.setNumOfUsedMC(params.getNumOfUsedMC() - 1);
                sharedSessionTable.put(sharedSession, params);
            }
        }
    }


    /**
     * Rolls back an active transaction attached to this thread, clears thread option 1, then ends
     * the session unless other resources still share it, and finally invalidates the handle. A
     * CommException is ignored and still reaches the invalidation; a VException is rethrown as
     * 14030 before it.
     */
    public void destroy() throws ResourceException {
        try {
            checkIfValid();

            JCALog.debug("LOCAL", "JviLocalResourceImpl"," destroying the resource: sessionName=" + 
                    session.getSessionName() + ", database=" +
                    session.database());

            // The rollback happens only when this session is the one attached to the calling
            // thread and is active; a session attached elsewhere is not rolled back here.
            FundSession currThreadSession = FundSession.sessionOfCurrentThread();

            // ensure that this session is closed
            if(session == currThreadSession && session.isActive()){

                // rolling back the transaction just as a precaution
                JCALog.debug("LOCAL", "JviLocalResourceImpl"," rolling back and detaching the session, sessionName=" + 
                        session.getSessionName() + " database=" +
                        session.database());


                session.setSession();
                session.rollback();
                setInCurrentTx(false);
            }

            // Thread option 1 is turned on while the session is attached for commit or rollback in
            // optimistic or drop-read-lock mode; it is cleared here before the session ends.
            if ((isOptimistic || dropReadLock) && session.getThreadOptions() == 1) {
                session.unsetThreadOptions(1); 
            }

            if (!isSharedSession) {
                session.setSession();
                session.endSession(2048);
                session = null;
            }
            else {
                // Lowers the shared session's associated-resource count. Only when the count
                // reaches zero is the session ended and are both of its table entries removed.
                synchronized(JviLocalResourceImpl.class) {
                    Object sharedSession = sharedSessionTable.get(mcfHashCode);
                    SharedSessionParams params = 
                            (SharedSessionParams) sharedSessionTable.get(sharedSession);
                    int numOfAssocMC = params.getNumOfAssocMC();
                    numOfAssocMC--;
                    if (numOfAssocMC != 0) {
                        params.setNumOfAssocMC(numOfAssocMC);
                        sharedSessionTable.put(sharedSession, params);
                    }
                    else {
                        session.setSession();
                        session.endSession(2048);
                        session = null;            
                        sharedSessionTable.remove(mcfHashCode);
                        sharedSessionTable.remove(sharedSession);
                    }
                }
            }
        }
        catch (javax.resource.spi.CommException ce) {
            //ignore CommException for destroy()
        }
       catch (com.bralevo.fund.VException ex) {
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," failed to destroy the resource: " + sessionName + ", database=" + database);                            
            ResourceAdapterInternalException resEx = new ResourceAdapterInternalException(
                    ErrorConstants.getErrorString(14030, ex, this.toString()),"14030");
            resEx.setLinkedException(ex);
            throw resEx;
        }

        // Reached after success or an ignored CommException; the handle from the latest
        // getConnection is invalidated and dropped.
        if (connection != null) {
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," invalidating the connection: " + connection.toString());

            ((VConnectionImpl) connection).invalidate();
            connection = null;
        }
    }
    
    /**
     * Each call creates a new handle over the same session and replaces the stored one, which
     * destroy later invalidates. For a shared session it raises the used-MC count that cleanup
     * lowers.
     */
    public Object getConnection(ManagedConnection mc, boolean supportsLocalTx) throws ResourceException {
        super.getConnection(mc, supportsLocalTx);
        connection = new VConnectionImpl(mc, session, this, supportsLocalTx);
        if (isSharedSession) {
            synchronized(JviLocalResourceImpl.class) {
                Object sharedSession = sharedSessionTable.get(mcfHashCode);
                SharedSessionParams params = (SharedSessionParams) sharedSessionTable.get(sharedSession);
                params.setNumOfUsedMC(params.getNumOfUsedMC() + 1);
                sharedSessionTable.put(sharedSession, params);
            }
        }
        JCALog.debug("LOCAL", "JviLocalResourceImpl"," returning a new connection handle " + connection.toString());
        return connection;
    }

    // JVI API
    public void begin() throws ResourceException {
        // Attaches the session only if the thread holds none; unlike commit and rollback, it sets
        // no thread options and does not detach.
        checkIfValid();

        if (session.sessionOfCurrentThread() == null) {
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," setting the session " + session.getSessionName() + " in begin call") ;
            session.setSession();

        }
    }

    // JVI API
    public void commit() throws ResourceException {
        // Attaches the session if the thread holds none, commits, and counts the transaction in
        // resUsage. In finally it detaches whatever session the thread holds, clearing thread
        // option 1 first.
        checkIfValid();

        if (session.sessionOfCurrentThread() == null) {
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," setting the session " + session.getSessionName() + " in commit call");
            session.setSession();
            // When this call attaches the session, optimistic or drop-read-lock mode turns on
            // thread option 1 for the commit; finally clears it again.
            if ((isOptimistic || dropReadLock) && session.getThreadOptions() != 1) {
                session.setThreadOptions(1);
            }
        }

        try {
            // Once the usage threshold is reached, a commit with cleanup replaces the plain
            // commit. For a shared session this happens only while no MC holds a handle, and
            // otherwise a plain commit is issued in this call.
            if (resUsage.afterCommit()) {
                if (!isSharedSession) {
                    JCALog.debug("LOCAL", "JviLocalResourceImpl","ZapThreshold reached ,  calling commitAndCleanCod for session= "+ 
                            session.getSessionName() + ", database= " + 
                            session.database());

                    session.commitAndCleanCod();
                    session.freeSegments();
                    session.compactHeap();
                }
                else {
                    synchronized(JviLocalResourceImpl.class) {
                        Object sharedSession = sharedSessionTable.get(mcfHashCode);
                        SharedSessionParams params = (SharedSessionParams) sharedSessionTable.get(sharedSession);
                        if (params.getNumOfUsedMC() <= 0) {
                            JCALog.debug("LOCAL", "JviLocalResourceImpl","ZapThreshold reached ,  calling commitAndCleanCod for session= "
                                    + session.getSessionName()+", database= "+
                                    session.database());

                            session.commitAndCleanCod();
                            session.freeSegments();
                            session.compactHeap();
                        }
                        else {
                            session.commit();
                        }
                    }
                }
            } else {
                JCALog.debug("LOCAL", "JviLocalResourceImpl"," committing the session " + session.getSessionName() + ", database= " +
                        session.database());

                session.commit();
            }
            ((ResourceUsageImpl)resUsage).incrementTx();
        }
        catch (com.bralevo.fund.VException ex) {
            // A failed commit is rolled back, ignoring any rollback error, and reported as
            // LocalTransactionException 14025 with the cause linked; incrementTx is then skipped.
            try {
                JCALog.debug("LOCAL", "JviLocalResourceImpl"," commit failed, rolling back the session " + session.getSessionName()+ 
                        " for database "+session.database());
                                
                session.rollback();
            }
            catch (Exception ex1) {
                // ignore exception                
            }
            LocalTransactionException ltEx = new LocalTransactionException(
                    ErrorConstants.getErrorString(14025,ex,toString()),"14025");
            ltEx.setLinkedException(ex);
            throw ltEx;
        }
        finally {
            // Detaches even when the session was attached before this call, so the thread holds no
            // session after commit returns or throws.
            if (session.sessionOfCurrentThread() != null) {
                JCALog.debug("LOCAL", "JviLocalResourceImpl"," in commit, detaching session " + session.getSessionName()+ " for database "+session.database());
                if ((isOptimistic || dropReadLock) && session.getThreadOptions() == 1) {
                    session.unsetThreadOptions(1);
                }
                session.leaveSession();
            }
        }
    }

    // JVI API
    public void rollback() throws ResourceException {
        // Follows the same attach, option and detach steps as commit. A VException becomes a plain
        // ResourceException carrying its message plus this resource's text, and the transaction is
        // then not counted.
        checkIfValid();

        if (session.sessionOfCurrentThread() == null) {
            // attach and roll back the transaction
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," setting the session " + session.getSessionName() + " in rollback call");
            session.setSession();
            if ((isOptimistic || dropReadLock) && session.getThreadOptions() != 1) {
                session.setThreadOptions(1);
            }
        }
        try {
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," rolling back the session " + session.getSessionName()+ ", database= "+
                    session.database());

            session.rollback();
            ((ResourceUsageImpl)resUsage).incrementTx();
        }
        catch (com.bralevo.fund.VException ex) {
            JCALog.debug("LOCAL", "JviLocalResourceImpl"," exception while rolling back the session " + session.getSessionName() + " for database "+
                    session.database());

            ResourceException resEx = new ResourceException(ex.getMessage() + " " + this.toString());
            resEx.setLinkedException(ex);
            throw resEx;
        }
        finally {
            if (session.sessionOfCurrentThread() != null) {
                JCALog.debug("LOCAL", "JviLocalResourceImpl"," in rollback, detaching session " + session.getSessionName()+ " for database "+session.database());
                if ((isOptimistic || dropReadLock) && session.getThreadOptions() == 1) {
                    session.unsetThreadOptions(1);
                }
                session.leaveSession();
            }
        }
    }

  
    
    /**
     * Returning true tells initialize that the SHARED_SESSION case was handled and no session
     * should be built there.
     */
    private boolean checkForSharedSession(Map map) throws ResourceException { 
        String sessionType = (String) map.get("SessionType");
        if (sessionType != null && sessionType.equalsIgnoreCase("SHARED_SESSION")) {
            // shared session is one per mcf; if already created
            // using the same handle
            initForSharedSession(map);
            return true;
        }       
        return false;
    }
   

  
    /**
     * Under the class lock, either joins the session registered for mcfHashCode, copying its
     * database, name and usage tracker and raising its associated-resource count, or builds and
     * registers a new one. Because creation also runs under the lock, two resources joining
     * through here with the same key cannot both create a session.
     */
    private void initForSharedSession(Map map) throws ResourceException {
        synchronized(JviLocalResourceImpl.class) {
            DefaultSharedSession sharedSession = 
                    (DefaultSharedSession) sharedSessionTable.get(mcfHashCode);
            if (sharedSession != null) {
                SharedSessionParams params = 
                        (SharedSessionParams) sharedSessionTable.get(sharedSession);
                session = sharedSession;
                resUsage = params.getResourceUsage();
                inCurrentTx = false;
                database = sharedSession.database();
                sessionName = sharedSession.getSessionName(); 
                // A joined shared session always drops read locks and is never optimistic,
                // whatever this map's SessionOptions say.
                dropReadLock = true;
                isOptimistic = false;
                isSharedSession = true;
                params.setNumOfAssocMC(params.getNumOfAssocMC() + 1);
                sharedSessionTable.put(sharedSession, params);
            }
            else {
                // Passing false skips checkForSharedSession, so this method is not entered again.
                initialize(map, false);
            }
        }
    }

}
