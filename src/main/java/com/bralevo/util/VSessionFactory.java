/*
 * Builds database sessions of one of three kinds, all from a single property set. The constructor
 * copies the caller's properties and drops two pool-size keys. It takes the session name out into
 * its own field and stores the first database name under the database key. Each call to create()
 * overwrites the session name with a numbered one and builds the chosen kind of session. It then
 * connects any further databases while inside that session. The properties, the counter and the
 * lazily opened ODMG database are shared by every call, which is why create() is synchronized.
 */
package com.bralevo.util;

import com.bralevo.fund.Capability;
import com.bralevo.fund.FundSession;
import com.bralevo.odmg.Database;
import com.bralevo.odmg.ODMGException;
import com.bralevo.odmg.ODMGRuntimeException;
import com.bralevo.odmg.Transaction;
import com.bralevo.trans.TransSession;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A factory to create FundSession objects.
 */
public
class VSessionFactory implements SessionFactory {

    /**
     * Property key of the first database to connect to.
     */
    protected static final
    String DATABASE = "database";

    /**
     * Property key of the session name.
     */
    protected static final
    String SESSION_NAME = "sessionName";

    protected static final
    String OPTIONS = "options";

    protected static final
    String FUND_SESSION = "FundSession";

    protected static final
    String TRANS_SESSION = "TransSession";

    protected static final
    String ODMG_SESSION = "ODMGSession";

    /**
     * These codes are picked in the constructor by matching the session-type strings above, and
     * create() switches on them.
     */
    protected static final
    int FUND_SESSION_TYPE = 0;

    protected static final
    int TRANS_SESSION_TYPE = 1;

    protected static final
    int ODMG_SESSION_TYPE = 2;

    protected String databaseNames[] = null;

    protected Properties properties = null;

    protected Capability capability = null;

    /**
     * This is the prefix for generated names, so the sessions become VSession0, VSession1 and so
     * on, unless a sessionName property replaces it.
     */
    protected String sessionName = "VSession";

    /**
     * It stays FUND_SESSION_TYPE when the type string given to the constructor matches none of the
     * three names.
     */
    protected int sessionType = FUND_SESSION_TYPE;

    /**
     * This suffix is appended to sessionName. It is bumped only after a session is built and all
     * its databases are connected.
     */
    protected int numSessions = 0;

    /**
     * The database is opened on the first ODMG create() and reused by every later ODMG session.
     */
    protected Database odmgDatabase = null;

    public VSessionFactory(String databaseNames[],
                                  Properties properties,
                                  Capability capability,
                                  String sessionType) {
        String key, value;
        this.databaseNames = databaseNames;
        // The factory works on its own Properties copy, so the puts in create() never touch the
        // caller's object.
        this.properties = new Properties();
        if (properties != null) {
            Enumeration e = properties.propertyNames();
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                value = properties.getProperty(key);
                // The pool-size keys are read, discarded and never passed on to the sessions.
                if (key.equals("initNumberOfSessions") ||
                    key.equals("maxNumberOfSessions"))
                {
                    /* Ignored */
                } else if (key.equals(SESSION_NAME)) {
                    this.sessionName = value;
                } else {
                    this.properties.put(key, value);
                }
            }
        }
        // databaseNames must hold at least one entry: an empty array throws
        // ArrayIndexOutOfBoundsException here, and a null array throws NullPointerException.
        this.properties.put(DATABASE, databaseNames[0]);
        this.capability = capability;
        // compareTo returning 0 means an exact, case-sensitive match. A null sessionType throws
        // NullPointerException.
        if (sessionType.compareTo(ODMG_SESSION) == 0) {
            this.sessionType = ODMG_SESSION_TYPE;
        } else if (sessionType.compareTo(TRANS_SESSION) == 0) {
            this.sessionType = TRANS_SESSION_TYPE;
        } else if (sessionType.compareTo(FUND_SESSION) == 0) {
            this.sessionType = FUND_SESSION_TYPE;
        }
    }


    // Interface SessionFactory
    public synchronized FundSession create() {
        FundSession session;
        // For example, the prefix "VSession" with numSessions 2 gives the name "VSession2".
        String name = this.sessionName + this.numSessions;
        // This overwrites the name key in the shared properties on every call, so two calls
        // running at once would clash without the synchronized modifier.
        properties.put(SESSION_NAME, name);
        switch (this.sessionType) {
        case FUND_SESSION_TYPE:
            session = new FundSession(properties, capability);
            break;
        case TRANS_SESSION_TYPE:
            session = new TransSession(properties, capability);
            break;
        case ODMG_SESSION_TYPE:
            // The session of a new ODMG transaction on the first database, which is opened once.
            if (odmgDatabase == null) {
                try {
                    odmgDatabase = Database.open(databaseNames[0], Database.openReadWrite);
                } catch (ODMGException ex) {
                    // The checked ODMGException is rethrown as a runtime exception carrying its
                    // text. odmgDatabase stays null, so the next ODMG create() tries to open it
                    // again.
                    throw new ODMGRuntimeException(ex.toString());
                }
            }
            Transaction tx = new Transaction(odmgDatabase, capability, properties);
            tx.begin();
            session = tx.session();
            break;
        default:
            // Any other code returns null without using up a session number.
            return null;
        }
        // Databases after the first are connected in array order. The first reaches the session
        // only through the database property.
        if (databaseNames.length > 1) {
            /* Stay in session while we connect to the other db's. */
            session.setSession();
            for (int i = 1; i < databaseNames.length; i++) {
                session.connectDatabase(databaseNames[i]);
            }
            session.leaveSession();
        }
        // If connecting a database throws, this line is skipped and the next session gets the same
        // number.
        this.numSessions++;
        return session;
    }
}
