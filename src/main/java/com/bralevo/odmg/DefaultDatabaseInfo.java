package com.bralevo.odmg;

import com.bralevo.trans.VInternalError;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// This class stores information about databases that is returned
// to implement the getDefaultDatabase and getProcessDefaultDatabase
// calls.
class DefaultDatabaseInfo {
    // Note: the database associated with the process should be the first
    // one acquired during a process.
    static Database processDefaultDatabase;

    // We keep a hashtable of thread:DatabaseAndThread entries
    static Hashtable threadDefaultTable = new Hashtable();

    // We keep a hashtable of all open databases, so that duplicates are
    // not opened.
    static Hashtable allDbTable = new Hashtable();

    // Invoked when a new Database is created
    static void registerDB(Database db) {
        // Only the first database a thread opens becomes its default; later opens keep the earlier
        // one.
        Thread caller;
        caller = Thread.currentThread();

        if (!threadDefaultTable.containsKey(caller)) {
            DatabaseAndThread dth;

            dth = new DatabaseAndThread(db, caller);

            // This is the default database associated with this thread
            threadDefaultTable.put(caller, dth);
        }

        // The process default is set once and replaced only after it is unregistered.
        if (processDefaultDatabase == null) {
            // This is the first database opened for the process
            processDefaultDatabase = db;
        }

        // Keyed by name, so a second registration under the same name would overwrite the first.
        allDbTable.put(db.dbName, db);
    }

    static void unregisterDB(Database db) {
        Thread caller;
        caller = Thread.currentThread();

        // Remove default database entries for any thread that
        // currently has this database as it's default.

        // We cannot remove entries while iterating over the elements
        // of a java.util.Hashtable, so we build a list and then
        // remove them!
        Vector keys;

        keys = new Vector();

        Enumeration e;
        // Scans the values, because a single database may be the default for many threads.
        e = threadDefaultTable.elements();

        while (e.hasMoreElements()) {
            DatabaseAndThread dth;

            dth = (DatabaseAndThread) e.nextElement();

            if (dth.database == db) {
                keys.addElement(dth.thread);
            }
        }

        // Removal happens after enumeration is finished; the order does not matter since the keys
        // are distinct.
        for (int deleteIndex = keys.size() - 1; deleteIndex >= 0; --deleteIndex) {
            threadDefaultTable.remove(keys.elementAt(deleteIndex));
        }

        // The process default is cleared rather than reassigned, so a later opened database does
        // not automatically take over.
        if (processDefaultDatabase == db) {
            processDefaultDatabase = null;
        }

        allDbTable.remove(db.dbName);
    }

    // Implementation of the threadDefaultDatabase call
    static Database getThreadDefaultDatabase() {
        Thread caller;
        caller = Thread.currentThread();

        Object dth;
        dth = threadDefaultTable.get(caller);

        if (dth == null) {
            // There is no default database associated with this thread
            return null;
        }
        return ((DatabaseAndThread) dth).database;
    }

    // Returns the first database opened in this process if it still open,
    // otherwise null.
    static Database getProcessDefaultDatabase() {
        // May be null if none was opened or the first one was closed.
        return processDefaultDatabase;
    }

    // Returns true if that database is named and currently opened.
    static boolean isDatabaseOpen(String aName) {
        Database db;
        db = (Database) allDbTable.get(aName);

        if (db != null) {
            // Any registered entry must be in an open mode; an entry left in notOpen means the
            // registry and close() disagree.
            if (db.accessMode >= Database.openReadOnly &&
                    db.accessMode <= Database.openExclusive) {
                // The database is recorded as being open
                return true;
            }
            throw new VInternalError("Database not open in all db hashtable! :" +
                    aName);
        }
        return false;
    }

}
