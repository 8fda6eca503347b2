package com.bralevo.odmg;

import com.bralevo.fund.VException;
import com.bralevo.trans.VInternalError;
import com.bralevo.util.DBUtility;

import java.util.Vector;

/**
 * ODMG Database implementation.
 */
public class Database {
    // Access modes
    public static final int notOpen = 0;
    /**
     * Open modes run from 1 to 3; open() and isDatabaseOpen rely on this contiguous range for
     * their bounds checks.
     */
    public static final int openReadOnly = 1;
    public static final int openReadWrite = 2;
    public static final int openExclusive = 3;


    /**
     * Database name with which this object is associated
     */
    String dbName = null;

    /**
     * Access Mode state variable
     */
    int accessMode = notOpen;

    /*
     *  We need to maintain a list of the open transactions associated
     *  with this database.
     */
    Vector transactions = new Vector();

    /**
     * Open a named database.
     * Returns a Database object or throws an exception if error.
     */
    public static Database open(String name, int aMode)
            throws ODMGException {

        // Given the name of a database, create and register a Database object.

        if (name == null) {
            // Only null is rejected here; an empty name continues on to the lookup below.
            throw new IllegalArgumentException("Invalid name: " + name);
        }

        // Only one Database object per name may be open at once, because the registry is keyed by
        // name.
        if (DefaultDatabaseInfo.isDatabaseOpen(name)) {
            throw new DatabaseOpenException();
        }

        // Range check first, then the notOpen case, so an out-of-range mode and notOpen give
        // different messages.
        if (aMode < Database.notOpen || aMode > Database.openExclusive) {
            throw new IllegalArgumentException("Unrecognized access mode: " + aMode);
        }

        if (aMode == Database.notOpen) {
            throw new IllegalArgumentException("Incorrect access mode: notOpen");
        }

        // Names containing '@' skip the local lookup and are not checked for existence here.
        if (name.indexOf('@') == -1 && DBUtility.namedDBInfo(name).length == 0)
            throw new DatabaseNotFoundException();

        Database db = new Database();
        db.accessMode = aMode;
        db.dbName = name;

        // Registration may make this the thread or process default, which later Transaction()
        // calls use.
        DefaultDatabaseInfo.registerDB(db);

        return db;
    }

    /**
     * Close this database.
     */
    synchronized public void close() throws ODMGException {
        // Close the database.  If unsuccessful, an error is thrown

        if (accessMode == notOpen)
            throw new DatabaseClosedException();

        // The first pass only validates, so a failure leaves every transaction still attached and
        // the database open.
        for (int i = 0; i < transactions.size(); ++i) {
            Transaction txact = (Transaction) transactions.elementAt(i);
            if (txact.isOpen()) {
                throw new TransactionInProgressException();
            }
            if (!txact.databases.contains(this)) {
                throw new VInternalError("Database not found in transaction!");
            }
        }

        // End the sessions of all transactions associated with this
        // database.

        for (int i = 0; i < transactions.size(); ++i) {
            Transaction txact = (Transaction) transactions.elementAt(i);
            if (txact.session != null) {
                try {
                    // The transaction's session must be current on this thread before it can be
                    // ended.
                    txact.joinToEnd();
                }
                catch (VException ve) {
                    // Error 4001 from joining is tolerated and the session is still ended; any
                    // other error stops close partway.
                    if (ve.getErrno() != 4001) {
                        throw (ve);
                    }
                }
                txact.end();
            }
            // Unlinks both directions, so neither the transaction nor the database keeps a
            // reference to the other.
            txact.databases.removeElement(this);
        }
        transactions.removeAllElements();

        // Set before unregistering, so isDatabaseOpen never finds a closed database still in the
        // table.
        accessMode = notOpen;

        DefaultDatabaseInfo.unregisterDB(this);
    }

    /**
     * Bind the specified object to the specified name in the database.
     */
    synchronized public void bind(Object obj, String name) {

        // Given an object and a name, bind the name to the specified
        //  object. If the name already exists within the database then
        //  an error is thrown.

        if (accessMode == notOpen) {
            throw new DatabaseClosedRuntimeException();
        }
        if (name == null) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }

        Transaction t;

        t = Transaction.current();

        if (t == null) {
            throw new TransactionNotInProgressException();
        }

        // The current transaction must have this database connected, not merely exist.
        if (!t.databases.contains(this)) {
            throw new TransactionNotInProgressException();
        }

        try {
            t.session().makeRoot(name, obj, dbName);
        }
        catch (VException vex) {
            // Error 9808 from makeRoot means the name is already bound.
            if (vex.getErrno() == 9808) {
                throw new ObjectNameNotUniqueRuntimeException();
            } else {
                throw (vex);
            }
        }

    }

    /**
     * Return an object given the associated name.
     */
    synchronized public Object lookup(String name)
            throws ObjectNameNotFoundException {

        // Given a name, return the ODMG object

        if (accessMode == notOpen) {
            throw new DatabaseClosedRuntimeException();
        }

        if (name == null) {
            throw new IllegalArgumentException("Invalid name: " + name);
        }

        Transaction t;

        t = Transaction.current();

        if (t == null) {
            throw new TransactionNotInProgressException();
        }

        if (!t.databases.contains(this)) {
            throw new TransactionNotInProgressException();
        }

        try {
            return t.session().findRoot(name, dbName);
        }
        catch (VException vex) {
            // Error 9809 means no root has that name; unbind maps it the same way.
            if (vex.getErrno() == 9809) {
                throw new ObjectNameNotFoundException();
            } else {
                throw (vex);
            }
        }
    }

    /**
     * Remove the name and associated object from the database.
     */
    synchronized public void unbind(String name)
            throws ObjectNameNotFoundException {

        // Remove the binding of the specified name to its object

        if (accessMode == notOpen) {
            throw new DatabaseClosedRuntimeException();
        }

        // A null name here gives a checked not-found exception, whereas bind and lookup throw
        // IllegalArgumentException.
        if (name == null) {
            // A null name is reported as not found
            throw new ObjectNameNotFoundException();
        }

        Transaction t;

        t = Transaction.current();
        if (t == null) {
            throw new TransactionNotInProgressException();
        }

        if (!t.databases.contains(this)) {
            throw new TransactionNotInProgressException();
        }


        try {
            t.session().deleteRoot(name, dbName);
        }
        catch (VException vex) {
            if (vex.getErrno() == 9809) {
                throw new ObjectNameNotFoundException();
            } else {
                throw (vex);
            }
        }
    }

    @Override
    protected void finalize() {
        // Throwing from finalize has no effect on callers; the exception is discarded by the
        // finalizer.
        for (int i = 0; i < transactions.size(); ++i) {
            if (((Transaction) transactions.elementAt(i)).isOpen()) {
                throw new TransactionInProgressException();
            }
        }
    }
}
