package com.bralevo.xa;

import com.bralevo.fund.FundSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements a SessionPool.  This implementation is simple.  There is only
 * one class of session. The pool starts with a minimum number of sessions
 * and creates more on demand up to a maximum. Sessions are only removed
 * from the collection when clearSessionPool() is called.
 */
public class VSessionPool implements SessionPool {

    /**
     * Every session the pool owns is in exactly one of unmappedSessions or mappedSessions, and
     * sessionToKeyMap mirrors mappedSessions in reverse.
     */
    private SessionFactory  sessionFactory     = null;
    private Vector          unmappedSessions   = null;
    private Hashtable       mappedSessions     = null;
    private Hashtable       sessionToKeyMap    = null;
    private int             minSessions        = 0;
    private int             maxSessions        = 0;
    /**
     * Counts live sessions; createSession() raises it, terminateSession() lowers it, and get()
     * compares it against maxSessions.
     */
    private int             sessionsCreated    = 0;

    private static final String maxSessionsErrorMessage = 
                     "Cannot create any more sessions. Maximum number of sessions already created";

    /**
     * Create a SessionPool object.  The SessionFactory parameter creates the
     * sessions; minSessions of them are created up front.
     */
    public VSessionPool(SessionFactory sessionFactory, int minSessions, int maxSessions) {
        this.sessionFactory = sessionFactory;
        this.minSessions = minSessions;
        this.maxSessions = maxSessions;
        mappedSessions = new Hashtable();
        unmappedSessions = new Vector();
        sessionToKeyMap = new Hashtable();
        // If the factory throws here, construction fails and the sessions already created are
        // unreachable.
        for (int i = 0; i < minSessions; i++) {
            createSession();
        }
    }

    private synchronized void createSession() {
        FundSession session = sessionFactory.create();
        unmappedSessions.addElement(session);
        sessionsCreated++;
    }

    /**********
     * Need to clear all connections from our databases and reset
     * our counters.
     **********/
    public synchronized void clearSessionPool() throws Throwable {
        Enumeration e = mappedSessions.elements();
        while (e.hasMoreElements()) {
            FundSession session = (FundSession)e.nextElement();
            terminateSession(session);
        }
        for (int i = 0; i < unmappedSessions.size(); i++) {
            FundSession session = (FundSession)unmappedSessions.elementAt(i);
            terminateSession(session);
        }
        mappedSessions.clear();
        unmappedSessions.removeAllElements();
        sessionToKeyMap.clear();
        sessionsCreated = 0;
    }

    /**
     * Get a FundSession object out of the Pool. If all sessions have been
     * retrieved from the pool, a new one is created as long as the maximum
     * number of sessions has not been reached.
     */
    public synchronized FundSession get() {
        // With maxSessions 3 and three sessions handed out, the next call throws; a released
        // session makes room again.
        if (unmappedSessions.isEmpty()) {
            if (sessionsCreated >= maxSessions) {
                throw new RuntimeException(maxSessionsErrorMessage);
            }
            createSession();
        }
        // Sessions are taken from the front and released to the back, so idle sessions are reused
        // in turn.
        FundSession session = (FundSession)unmappedSessions.firstElement();
        unmappedSessions.removeElementAt(0);
        // The session is attached to the calling thread before use; release() detaches it with
        // leaveSession().
        session.setSession();
        return session;
    }

    /**
     * Get the FundSession mapped to the given key. If no session is mapped
     * yet, one is taken out of the pool and mapped to the key.
     */
    public synchronized FundSession get(Object key) {
        FundSession session;
        // A second lookup with the same key returns the same session, so all work on one key
        // shares one database session.
        if (mappedSessions.containsKey(key)) {
            session = (FundSession)mappedSessions.get(key);
            session.setSession();
        }
        else {
            session = get();
            mappedSessions.put(key, session);
            sessionToKeyMap.put(session, key);
        }
        return session;
    }

    /**
     * Release a session object back to the pool, removing any key mapping
     * and leaving the session.
     */
    public synchronized void release(FundSession session) {
        if (session != null) {
            // The session rejoins the unmapped list before its key mapping is dropped; releasing
            // the same session twice adds it to the list twice.
            unmappedSessions.addElement(session);
            Object key = sessionToKeyMap.get(session);
            if (key != null) mappedSessions.remove(key);
            sessionToKeyMap.remove(session);
            // Detaching last keeps the thread attached until the pool bookkeeping is done.
            session.leaveSession();
        }
    }
    
    private synchronized void terminateSession(FundSession session) {
        if (session != null) {
            // A session must be attached to the current thread before it can be ended.
            session.setSession();
            session.endSession();
            sessionsCreated--;
        }
    }

}
