package com.bralevo.xa;

import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;

import java.util.HashSet;
import java.util.Properties;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * This class implements the XAResource interface and is used by a transaction
 * manager for 2-phase commit. This is an interface implementation for use in
 * a J2EE container such as an EJB server.
 *
 * This class uses a SessionPool internally to manage sessions.  The developer
 * can pass one in, or have one created from a database name.
 */
public class VXAResource implements XAResource {

    private SessionPool pool;
    private String databaseName;
    private HashSet suspendedTXs;

    /**
     * Create an XAResource on top of the given session pool and open XA
     * on one of its sessions.
     */
    public VXAResource(SessionPool pool) {
        this.pool = pool;
        suspendedTXs = new HashSet(11);
        // XA is opened once through any pooled session; the session goes back to the pool even if
        // xa_open throws.
        FundSession session = pool.get();
        try {
            session.xa_open();
        } finally {
            pool.release(session);
        }
    }
    
    /**
     * Create an XAResource with its own pool of TransSessions on the given
     * database.
     */
    public VXAResource(String dbName) {
        databaseName = dbName;
        suspendedTXs = new HashSet(11);
        SessionFactory sessionFactory = new SessionFactory() {
            public FundSession create() {
                Properties p = new Properties();
                p.put("database", databaseName);
                // Options value passed unchanged to TransSession.
                p.put("options", "16778240");
                // Each session name carries the creation time in milliseconds, so two sessions
                // created in the same millisecond share a name.
                p.put("sessionName", "vsnt_" + System.currentTimeMillis());
                return new TransSession(p);
            }
        };
        // One session up front and effectively no upper limit on how many the pool may create.
        pool = new VSessionPool(sessionFactory, 1, Integer.MAX_VALUE);
        FundSession session = pool.get();
        try {
            session.xa_open();
        } finally {
            pool.release(session);
        }
    }

    /**
     * Closes XA on a session from the pool.
     */
    public void close() throws XAException {
        FundSession session = pool.get();
        try {
            session.xa_close();
        } finally {
            pool.release(session);
        }
    }

    /**
     * Starts work on a transaction branch. The session stays mapped to the
     * xid unless an exception occurs.
     */
    public void start(Xid xid, int flags) throws XAException {
        // Keying by xid gives the branch its own session, and later calls to end() with the same
        // xid find that same session.
        FundSession session = pool.get(xid);
        boolean exceptionOccured = true;
        try {
            // resuming a suspended XA transaction.
            if ((flags & TMRESUME) == TMRESUME  && suspendedTXs.contains(xid)) {
                suspendedTXs.remove(xid);
            }
            session.xa_start(xid, flags);
            // On success the session stays mapped to the xid but is detached from this thread, so
            // end() may run on another thread.
            session.leaveSession();
            exceptionOccured = false;
        } finally {
            if (exceptionOccured) pool.release(session);
        }
    }

    /**
     * Ends work on a transaction branch. The session is released back to the
     * pool on success, failure or an exception; on suspend it stays mapped.
     */
    public void end(Xid xid, int flags) throws XAException {
        FundSession session = pool.get(xid);
        boolean exceptionOccured = true;
        try {
            // a suspended transaction is ended successfully: resume it first.
            if ((flags & TMSUCCESS) == TMSUCCESS && suspendedTXs.contains(xid)) {
                suspendedTXs.remove(xid);
                session.xa_start(xid, TMRESUME);
            }
            session.xa_end(xid, flags);
            if ((flags & TMSUSPEND) == TMSUSPEND) {
                suspendedTXs.add(xid);
                session.leaveSession();
            }
            exceptionOccured = false;
        } finally {
            // Suspend is the only successful outcome that keeps the session mapped; success and
            // failure return it to the pool.
            if (exceptionOccured || (flags & TMSUCCESS) == TMSUCCESS ||
                                    (flags & TMFAIL) == TMFAIL) {
                pool.release(session);
            }
        }
    }

    /**
     * First phase in 2-phase  commit. Asks the db whether xid can be
     * committed.
     */
    public int prepare(Xid xid) throws XAException {
        // Prepare, commit, rollback, forget and recover use any free session rather than the one
        // mapped to the xid, since by then end() has released it.
        FundSession session = pool.get();
        try {
            int vote = session.xa_prepare(xid);
            return vote;
        } finally {
            pool.release(session);
        }
    }

    /**
     * Second phase in 2-phase commit.
     */
    public void commit(Xid xid, boolean onePhase) throws XAException {
        FundSession session = pool.get();
        try {
            // A one-phase commit skips prepare and sends TMONEPHASE; otherwise TMNOFLAGS.
            session.xa_commit(xid, onePhase ? TMONEPHASE : TMNOFLAGS);
        } finally {
            pool.release(session);
        }
    }

    public void rollback(Xid xid) throws XAException {
        FundSession session = pool.get();
        try {
            session.xa_rollback(xid);
        } finally {
            pool.release(session);
        }
    }

    public void forget(Xid xid) throws XAException {
        FundSession session = pool.get();
        try {
            session.xa_forget(xid);
        } finally {
            pool.release(session);
        }
    }

    /**
     * Returns the prepared transactions, queried through a session from the
     * pool.
     */
    public Xid[] recover(int flags) throws XAException {
        FundSession session = pool.get();
        try {
            Xid[] xids = session.xa_recover(flags);
            return xids;
        } finally {
            pool.release(session);
        }
    }

    /**
     * Return the timeout value in seconds. Always zero.
     */
    public int getTransactionTimeout() throws XAException {
        return 0;
    }

    /**
     * Timeouts are not supported; always returns false.
     */
    public boolean setTransactionTimeout(int seconds) throws XAException {
        return false;
    }

    /**
     * Check to see if the resources are the same.
     */
    public boolean isSameRM(XAResource xaResource) throws XAException {
        // Identity comparison unless the argument overrides equals; two resources on the same
        // database compare unequal.
        return (xaResource.equals(this)) ? true : false;
    }

    public SessionPool getSessionPool() {
        return pool;
    }

}
