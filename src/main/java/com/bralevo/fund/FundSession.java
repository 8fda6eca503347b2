/*
 * Opens native database sessions from properties, a capability, or a database and session name,
 * and keeps a class-wide table of live sessions keyed by session name. The private constructor
 * fills in the properties, forces bit 1<<23 into the options, logs in when a user name is given,
 * creates the native session and then registers it. Switching, lock mode, thread options, logical
 * databases, flushing and XA transaction calls are thin wrappers over inherited native methods.
 * endSession removes the session from the table except for option 1024.
 */
package com.bralevo.fund;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.transaction.xa.Xid;

public  class FundSession extends MSession implements Session {

    protected Capability capability;
    protected static Hashtable activeSessions = new Hashtable();
    protected static FundSession defaultSession;

    /**
     * constructor request from application using the capability that
     * authorized access to the database
     */
    public FundSession(Properties prop, Capability cap) {
        this(prop, cap, null, null);
    }

    /**
     * basic constructor
     */
    public FundSession(Properties prop) {
        this(prop, null,null, null);
    }


    /**
     * constructor to open a FundSession on the database dbName
     * no password is used.
     *
     * @param dbName
     */
    public FundSession(String dbName) {
        // An empty session name makes the private constructor take the table key from getSession()
        // once the native session exists.
        this(null,null, dbName, "");
    }

    public FundSession(String dbName, String sessionName) {
        this(null, null, dbName, sessionName);
    }

    private FundSession(Properties prop, Capability cap, String dbName, String sessionName) {

        // With no properties, they are built from the database and session name. The option string
        // 8388608 equals 1<<23, the same bit that the code below ORs into caller options.
        if (prop == null) {
            prop = new Properties();
            prop.put("database", dbName);
            prop.put("sessionName", sessionName);
            prop.put("options", "8388608");
        }

        int optVal = 0;
        // A caller's option string is parsed as an int and 1<<23 is ORed in, so "4" becomes
        // "8388612"; a non-numeric string makes Integer throw NumberFormatException.
        String optString = prop.getProperty("options", "");
        if (optString != null && optString.length() > 0) {
            optVal =new Integer(optString);
            prop.put("options", ((1<<23) | optVal) + "");
        }
        else {
            prop.put("options", "8388608");
        }


        String prop_session_name = prop.getProperty("sessionName", "");
        if (activeSessions.get(prop_session_name) != null) {
        }

        // Login credentials are set before the native session is created, with an empty password
        // when none is given.
        String userName = prop.getProperty("userName");
        String userPassword = prop.getProperty("userPassword", "");
        if (userName != null) {
         setuserlogin(userName, userPassword);
            }
        // Only the capability path keeps the capability in the field, and it must be a
        // NewSessionCapability or the cast throws ClassCastException.
        if (cap!= null) {
            capability = cap;
            _pseudoConstructor(prop, (NewSessionCapability)cap);
        } else {
            _pseudoConstructor(prop);
        }

        if (prop_session_name.length() == 0) {
          s_sessionName = getSession();
        }

        // The default lock mode is applied only when bit 1<<24 of the session options is clear and
        // the lock mode is not 3.
        if (((s_options & (1<<24)) == 0)&& (s_lockmode != 3)) {
            defaultLockMode(s_lockmode);
        } 

        // Registration comes last, and a session with the same name replaces the earlier entry in
        // the table.
        activeSessions.put(s_sessionName, this);
    }

    /**
     * Refuses an inactive session with VException 9601, then makes the native session current and
     * reapplies the stored lock mode.
     */
    public synchronized void setSession() {
        if (!isActive()) {
            throw new VException(9601);
        }
        setsession(0);

        int default_lock_mode = s_lockmode;
        defaultLockMode(default_lock_mode);
    }

    public synchronized void leaveSession() {
        leavesession(0);
    }

    public synchronized void endSession(int option) {
      super.endSession(option);
      // Option 1024 ends the native session but leaves it in the table, so sessionByName can still
      // return it.
      if ( option != 1024) {
          activeSessions.remove( getSessionName());
        }
    }

    /**
     * fund clients should use this, not the method inherited from
     * MSession
     */
    public synchronized  void endSession() {
        endSession(0);
    }

    public synchronized  int getThreadOptions() {
        return o_getthreadoptions();
    }

    public synchronized  void setThreadOptions(int option) {
        o_setthreadoptions(option);
    }

    public synchronized  void unsetThreadOptions(int option) {
        o_unsetthreadoptions(option);
    }

    public synchronized  void setDefaultSession() {
        setdefaultsession(getSessionName());
        // Unlike set_default_session, this also updates the static defaultSession field.
        defaultSession = this;
    }

     public synchronized void set_default_session(String name) {        
        setdefaultsession(name);
    }

    /**
     * @return null if name not found
     */
    static public synchronized FundSession sessionByName(String sessionName) {
        return (FundSession)activeSessions.get(sessionName);
    }

    /**
     * @return null if sessionName not set
     */
    static public synchronized FundSession sessionOfCurrentThread() {
        FundSession tmpSession = null;
        String session_name=getSession();
        if (session_name != null)
            tmpSession = (FundSession)(activeSessions.get(session_name));
        return tmpSession;
    }

    public synchronized String asString() {
        String out="session table: " + activeSessions.toString();
        return out;
    }

    public  static synchronized Enumeration getSessions() {
        return activeSessions.elements();
        }


    public void newLogicalDatabase(String logical_dbname) {
        o_newlogicaldb(logical_dbname);
    }

    public void deleteLogicalDatabase(String logical_dbname) {
        o_deletelogicaldb(logical_dbname);
    }

    public void addToLogicalDatabase(String logical_dbname, String dbname) {
        o_addtologicaldb(logical_dbname, dbname);
    }

    public void removeFromLogicalDatabase(String logical_dbname, String dbname) {
        o_removefromlogicaldb(logical_dbname, dbname);
    }

    public void setReplicaReporting(String  dbname) {
        o_setreplicareporting(dbname);
    }

    public void setPreferredDb(String dbName) {
        o_setPreferredDb(dbName);
    }

     public void unsetPreferredDb(String dbName) {
         o_unsetPreferredDb(dbName);
    }

    public synchronized void setFlushObjects(HandleVector l, int op) {
	super.o_setflushobjects(l, op);
    }

    public synchronized void setFlushOptions(int o) {
	super.o_setflushobjects(null, o);
    }

    public synchronized void flush() {
	super.o_flush();
    }

    public void setUserLogin(String userName, String userPassword) {
        // Only assigns the inherited fields; the constructor instead calls setuserlogin before
        // creating the native session.
        s_userName = userName;
        s_userPassword = userPassword;
    }

    public void xa_open() {
        super.open(database());
        }

     public void xa_close() {
        super.close(database());
        }

     public void xa_start(Xid xid,int flags) {
       super.start(xid, flags);
        }

     public void xa_end(Xid xid, int flags) {
       super.end(xid, flags);
   }

     public int xa_prepare(Xid xid)  {
        int error = super.prepare(xid);
        return error;

    }

     public void xa_commit(Xid xid, int flags) {
         super.commit(xid, flags);
    }

     public void xa_rollback(Xid xid)  {
         super.rollback(xid);
    }

     public Xid[] xa_recover(int flags) {
        Xid[] xids = super.recover(flags);
        return xids;
    }

     public void xa_forget(Xid xid) {
         super.forget(xid);
    }
     public int getCodCount(int arg)
     {
         return o_getcodcount(arg);
    }

}
