package com.bralevo.odmg;

import com.bralevo.fund.Capability;
import com.bralevo.trans.TransSession;
import com.bralevo.trans.VInternalError;

import java.util.Properties;

/**
 * Session used by an ODMG Transaction.
 * <p/>
 * It implements the ODMG connectDatabase/disconnectDatabase semantics.
 */
public class ODMGSession extends TransSession {
    /*
     * Reference back to my parent Transaction, so we can get the
     * Database and Transaction state.
     */
    Transaction txact;

    /**
     * Each session keeps a back-reference to its transaction so current() can map the thread's
     * session to it.
     */
    ODMGSession(Properties p, Capability c, Transaction t) {
        super(p, c);
        txact = t;
    }

    ODMGSession(Properties p, Transaction t) {
        super(p);
        txact = t;
    }

    synchronized public void connectDatabase(Database db)
            throws ODMGException {

        // Checks are ordered: closed database first, then open transaction, then duplicate
        // connect.
        if (db.accessMode == Database.notOpen) {
            throw new DatabaseClosedException();
        }

        if (!txact.isOpen) {
            throw new TransactionNotInProgressException();
        }

        // Both lists are updated before the storage-level connect; if that call throws, the lists
        // stay updated.
        if (!txact.databases.contains(db))
        {
            txact.databases.addElement(db);

            // We need to add the transaction to the list of open transactions
            // associated with the database
            if (db.transactions.contains(txact)) {
                // The transaction and database lists must agree; a one-sided entry is an internal
                // error.
                throw new VInternalError("Transaction not contained in database!");
            }
            db.transactions.addElement(txact);
            txact.session.connectDatabase(db.dbName);
            return; // its been added
        } else {
            throw new DatabaseConnectException();
        }
    }

    synchronized public void disconnectDatabase(Database db)
            throws ODMGException {

        if (db.accessMode == Database.notOpen) {
            throw new DatabaseClosedException();
        }

        // Index 0 holds the default database, which is fixed for the transaction's lifetime.
        if (db == (Database) txact.databases.elementAt(0)) {
            // The default database of the transaction cannot be disconnected
            throw new DatabaseDisconnectException();
        }

        if (txact.isOpen == false) {
            throw new TransactionNotInProgressException();
        }

        if (txact.databases.contains(db)) {
            txact.databases.removeElement(db);

            // We must remove the transaction from the list of open transactions
            // associated with the database
            if (!db.transactions.contains(txact)) {
                throw new VInternalError("Transaction not contained in database!");
            }
            db.transactions.removeElement(txact);

            // The lists are updated before the storage call, mirroring connectDatabase.
            txact.session.disconnectDatabase(db.dbName);
            return; // It has been disconnected
        } else {
            throw new DatabaseNotConnectedException();
        }
    }

    @Override
    protected void checkODMGTxOpenState() {
        // Lets the session layer reject work when the ODMG transaction is not begun.
        if (txact.isOpen == false) {
            throw new TransactionNotInProgressException();
        }
    }

    @Override
    protected void updateODMGTxOpenState() {
        // The session layer ending a transaction also marks the ODMG transaction closed.
        if (txact.isOpen) {
            txact.isOpen = false;
        }
    }

} // End of ODMGSession Implementation
