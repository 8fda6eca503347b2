package com.bralevo.odmg;

import com.bralevo.fund.Capability;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;
import com.bralevo.trans.TransSession;
import com.bralevo.trans.VInternalError;

import java.util.Properties;
import java.util.Vector;

/**
 * <p/>
 * This is the implementation for the odmg Transaction interface.
 * The ODMG specification does not specify a constructor. This implementation
 * provides constructors with different arguments.
 */

public class Transaction {

    public static final int READ = 0;
    public static final int UPGRADE = 1;
    public static final int WRITE = 2;

    /**
     * Lock-failure error codes that lock() turns into LockNotGrantedException.
     */
    static final int SM_LOCK_WOULDBLOCK = 2901;
    static final int SM_LOCK_TIMEDOUT = 2903;
    static final int SM_LOCK_NOUPGRADE = 2905;
    static final int SM_LOCK_NOLKONOBJ = 2910;
    static final int SM_TR_CANT_LOCK_OBJECT = 2929;

    /**
     * Pointer at the instance of associated session
     */
    ODMGSession session;

    /**
     * Transaction status
     */
    boolean isOpen;

    /**
     * Databases being used and the default database (index 0)
     */
    Vector databases;

    /**
     * Capability associated with this transaction
     */
    Capability capability;

    /**
     * Optimistic locking on/off indicator
     */
    boolean optimisticLockingOn;

    /**
     * Create a transaction on the default database.
     */
    public Transaction() {
        databases = new Vector();
        initTransaction();
    }

    /**
     * Create a transaction on the default database with the given capability.
     */
    public Transaction(Capability c) {
        databases = new Vector();
        capability = c;
        initTransaction();
    }

    /**
     * Create a transaction on the given database.
     */
    public Transaction(Database db) {
        if (db.accessMode == Database.notOpen) {
            throw new TransactionDatabaseClosedException();
        }
        databases = new Vector();
        // Index 0 is the default database; initTransaction requires at most this one entry.
        databases.insertElementAt(db, 0);
        initTransaction();
    }

    /**
     * Create a transaction on the given database with the given capability.
     */
    public Transaction(Database db, Capability c) {
        if (db.accessMode == Database.notOpen) {
            throw new TransactionDatabaseClosedException();
        }
        databases = new Vector();
        databases.insertElementAt(db, 0);
        capability = c;
        initTransaction();
    }

    /**
     * Create a transaction on the given Database with specified capability and properties.
     */
    public Transaction(Database db, Capability cap, Properties prop) {
        if (db.accessMode == Database.notOpen) {
            throw new TransactionDatabaseClosedException();
        }

        databases = new Vector();
        databases.insertElementAt(db, 0);

        capability = cap;

        initTransaction(prop);
    }

    private void initTransaction() {
        initTransaction(null);
    }

    /**
     * Requires databases to hold zero or one entry; with zero it uses the thread default, then the
     * process default.
     */
    private void initTransaction(Properties prop) {
        Database db;

        session = null;
        isOpen = false;

        if (databases.size() == 0) {
            db = null;
            // Default first database

            if ((db = DefaultDatabaseInfo.getThreadDefaultDatabase())
                    == null
                    && (db = DefaultDatabaseInfo.getProcessDefaultDatabase())
                            == null) {
                throw new TransactionDatabaseNotFoundException();
            }

            databases.insertElementAt(db, 0);
        }
        else if (databases.size() > 1) {
            // More than one entry before init means connectDatabase ran too early.
            throw new VInternalError("Transaction has " + databases.size() +
                    " databases associated with it prior to init!");
        }

        db = (Database) databases.elementAt(0);

        if (db.accessMode == Database.notOpen) {
            throw new TransactionDatabaseClosedException();
        }


        if (prop == null) {
            prop = new Properties();
        }

        // Session option flags for the access mode
        switch (db.accessMode) {
        case Database.notOpen:
            throw new VInternalError("Session database closed in init!");
        case Database.openReadOnly:
            // Read-only sessions get option 256; read-write and exclusive both get 512.
            appendAnOption(prop, 256);
            break;
        case Database.openReadWrite:
            appendAnOption(prop, 512);
            break;
        case Database.openExclusive:
            appendAnOption(prop, 512);
            break;
        default:
            throw new VInternalError("Unknown database access mode ? " +
                    db.accessMode);
        }

        // Overwrites any "database" property passed in by the caller.
        prop.put("database", db.dbName);

        TransSession s;
        s = (TransSession) FundSession.sessionOfCurrentThread();

        // Any session already current on this thread is detached first, so the new session can be
        // created without conflict.
        if (s != null) {
            // then a BRALEVO session is in progress
            s.leaveSession();
        }

        if (capability == null) {
            session = new ODMGSession(prop, this);
        } else {
            session = new ODMGSession(prop, capability, this);
        }

        // Called with null, so the new session does not become the default session.
        session.set_default_session(null);

        if (db.transactions.contains(this)) {
            throw new VInternalError("Transaction contained in database already!");
        }

        // Links the transaction to the database so Database.close can find and end it.
        db.transactions.addElement(this);
    }

    /**
     * ORs the flag into any existing numeric "options" value; for example "4" plus 256 gives
     * "260".
     */
    private void appendAnOption(Properties prop, int new_opt) {
        int old_opt_val;
        String old_opt_string;
        old_opt_val = 0;
        old_opt_string = prop.getProperty("options", "");

        if (old_opt_string != null && old_opt_string.length() > 0) {
            // A non-numeric options value throws NumberFormatException.
            old_opt_val = (new Integer(old_opt_string)).intValue();
        }

        prop.put("options", (new_opt | old_opt_val) + "");
    }


    @Override
    protected void finalize() {
        if ((session != null)) {
            session.endSession();
            session = null;
        }
    }   // finalize()


    /**
     * Begin an active transaction.
     * The isOpen field is updated.
     */
    synchronized public void begin() {

        if (isOpen == true) {
            throw new TransactionInProgressException();
        }

        // Reuse the existing session, or create a new one if it
        // has been ended.

        if (session != null) {
            // A session left over from an earlier commit or abort is reused instead of rebuilt.
            session.setSession();
        }
        else {
            // The session is null after end(); the databases list still holds the default, so init
            // reuses it.
            initTransaction();
        }

        isOpen = true;
    }

    /**
     * Terminate the session.
     */
    synchronized void end() {
        // After end, begin() creates a new session.
        session.endSession();
        session = null;
    }

    /**
     * Commit the current transaction
     * The isOpen field is updated.
     */
    synchronized public void commit() {
        if (isOpen == false) {
            throw new TransactionNotInProgressException();
        }

        // isOpen is cleared only if commit returns; a thrown error leaves the transaction marked
        // open.
        session.commit();

        isOpen = false;
    }

    /**
     * Abort the current transaction.
     */

    synchronized public void abort() {
        if (isOpen == false) {
            throw new TransactionNotInProgressException();
        }

        // Abort the transaction. Any modifications made by the transaction
        // are discarded. Updates the isOpen field.
        session.rollback();

        isOpen = false;
    }

    /**
     * Commit the changes of the current transaction without ending it.
     */
    synchronized public void checkpoint() {
        if (isOpen == false) {
            throw new TransactionNotInProgressException();
        }

        session.checkpointCommit();
    }

    /**
     * Returns a pointer to the session for this transaction.
     */
    synchronized public ODMGSession session() {
        return session;
    }

    /**
     * Join this transaction to the current thread.
     */
    synchronized public void join() {
        // Any other transaction current on this thread leaves first, because a thread has one
        // current session.
        Transaction tx = current();
        if (tx != null)
            tx.leave();
        session.setSession();
    }

    // Called only during close
    synchronized void joinToEnd() {
        Transaction tx = current();
        // Uses leaveSession directly, skipping leave()'s current-transaction checks, because close
        // may run on another transaction's thread.
        if (tx != null)
        // Leave the session of the current transaction
            tx.session.leaveSession();
        session.setSession();
    }

    /**
     * Remove this transaction from the current thread.
     */
    synchronized public void leave() {
        Transaction t = current();
        if (t == null) {
            throw new NotInTransactionException();
        }

        // Only the thread's current transaction may leave.
        if (t != this) {
            throw new NotInTransactionException();
        }
        session.leaveSession();
    }

    /**
     * Returns whether this transaction is open.
     */
    synchronized public boolean isOpen() {
        return isOpen;
    }

    /**
     * Return the transaction for the thread.
     * Returns the Transaction object associated with the thread.
     */
    static public Transaction current() {
        TransSession s;
        s = (TransSession) FundSession.sessionOfCurrentThread();
        if (s == null) {
            return null;
        } else {
            try {
                // A session of another TransSession type on this thread yields null rather than an
                // error.
                Transaction t = ((ODMGSession) s).txact;
                return t;
            } catch (ClassCastException e) {
                return null;
            }
        }
    }

    /**
     * Lock the object with the locking mode specified.
     */
    synchronized public void lock(Object obj, int aMode) {
        if (isOpen == false) {
            throw new TransactionNotInProgressException();
        }

        ODMGSession session = this.session;
        Handle h = ODMGSession.objectToHandle(obj);

        // do the lock
        try {
            switch (aMode) {
            case READ:
                // Lock mode values are mapped here: READ to 3, UPGRADE to 2, WRITE to 1.
                h.upgradeLockTo(3, 0);
                break;
            case UPGRADE:
                h.upgradeLockTo(2, 0);
                break;
            case WRITE:
                h.upgradeLockTo(1, 0);
                break;
            default:
                throw new IllegalArgumentException("Unrecognized lock mode: " +
                        aMode);
            }
        }
        catch (VException vex) {
            switch (vex.getErrno()) {
            case SM_LOCK_WOULDBLOCK:
            case SM_LOCK_TIMEDOUT:
            case SM_LOCK_NOUPGRADE:
            case SM_LOCK_NOLKONOBJ:
            case SM_TR_CANT_LOCK_OBJECT:
                // Only the five listed codes become LockNotGrantedException; every other error is
                // rethrown as is.
                throw new LockNotGrantedException(vex.getMessage());
            default:
                throw (vex);
            }
        }
    }

} // Transaction
