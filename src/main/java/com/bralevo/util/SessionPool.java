/*
 * Keeps a pool of idle FundSession objects keyed by session name and hands them out either to
 * anyone or bound to a caller object. The constructor reads the starting and maximum counts from
 * the properties, sizes both tables, uses the given factory or builds a VSessionFactory, and
 * creates the starting sessions. getSession takes an idle session, or creates one if none is idle,
 * and calls setSession on it. freeSession puts a session back and calls leaveSession. The
 * caller-keyed variants track bindings in inUseSessions, and terminate must be the last call,
 * since it ends every session and nulls the tables.
 */
package com.bralevo.util;

import com.bralevo.fund.Capability;
import com.bralevo.fund.FundSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Pool of FundSessions which can participate in SessionPools.
 * This allows for the sharing and management of sessions by
 * client code.
 *
 */
public class SessionPool {

    /**
     * Source of new sessions; set once by the constructor and cleared by terminate.
     */
    protected SessionFactory sessionFactory = null;
    /**
     * Idle sessions keyed by getSessionName(); two sessions with the same name would share one
     * slot, the later replacing the earlier.
     */
    protected Hashtable sessionPool = null;
    /**
     * Sessions bound to a caller, keyed by the caller object, so binding follows that object's
     * equals and hashCode.
     */
    protected Hashtable inUseSessions = null;
    
    /**
     * Raised by createSession and lowered by terminateSession.
     */
    protected int numSessions = 0;  // total number of allocated sessions
    protected int initNumSessions = 1;   
    /**
     * Read from MAX_NUM_CONN; here it sets the initial capacity of the two tables.
     */
    protected int maxNumSessions = Integer.MAX_VALUE;

    /**
     * Caps that initial capacity, since the default maximum is Integer.MAX_VALUE.
     */
    protected static final int maxHashEntries = 128;
    
    public static final String INIT_NUM_CONN = "initNumberOfSessions"; // session property
    public static final String MAX_NUM_CONN = "maxNumberOfSessions"; // session property

    
    /**
     * Makes one session, adds it to the idle pool under its own name and counts it.
     */
    protected void createSession(){
        FundSession session = sessionFactory.create();
        String name = session.getSessionName();
        sessionPool.put(name,session);
        numSessions++;
    }
    
   /**
     * Ensure all the associated resources are freed.
     */
    protected void finalize() throws Throwable  {
        // Ends the remaining sessions before the pool is reclaimed.
        terminate();
        super.finalize();
    }

    /**
     * Stop the associated sessions.
     */
    public synchronized void terminate() throws Throwable{
        // Bound sessions are ended first, then idle ones; each terminateSession call lowers
        // numSessions.
        Enumeration e = inUseSessions.elements();
        FundSession session = null;
        while (e.hasMoreElements()){
            session = (FundSession)e.nextElement();
            terminateSession(session);
        }
        e = sessionPool.elements();
        while (e.hasMoreElements()){
            session = (FundSession)e.nextElement();
            terminateSession(session);
        }
        inUseSessions = null;
        sessionPool = null;
        sessionFactory = null;
    }
    
    /**
     * Get things going.
     */
    public SessionPool (String[] databaseNames, 
                    Properties properties, 
                    Capability cap, 
                    String sessionType, 
                    SessionFactory factory)
    {
        if (properties != null){
            Enumeration e = properties.propertyNames();
            String key = null;
            String value = null;
            while (e.hasMoreElements()){
                key = (String)e.nextElement();
                value = properties.getProperty(key);
                if (key.equals(INIT_NUM_CONN)){
                    // Parsed with new Integer, so a non-numeric value throws NumberFormatException
                    // out of the constructor.
                    initNumSessions = new Integer(value).intValue();
                }
                else if (key.equals(MAX_NUM_CONN)){
                    maxNumSessions = new Integer(value).intValue();
                }
            }
        }
        // Example: a maximum of 10 gives capacity 10, while the default Integer.MAX_VALUE is cut
        // to 128.
        int hashSize = maxNumSessions;
        if (hashSize > maxHashEntries){
            hashSize = maxHashEntries;
        }
        sessionPool = new Hashtable(hashSize);
        inUseSessions = new Hashtable(hashSize);
        // A given factory wins; the database names, properties, capability and session type are
        // then used only for this choice.
        if (factory != null){
            sessionFactory = factory;
        }
        else{
            sessionFactory = new VSessionFactory(databaseNames, properties, cap, sessionType);          
        }
        // With a count of 0 or less nothing is made here, and the first getSession creates a
        // session.
        for (int i = 0; i < initNumSessions; i++){
            createSession();
        }
    }


    public synchronized FundSession getSession(){
        Enumeration e = sessionPool.elements();
        FundSession session = null;
        if (!e.hasMoreElements()){ // create a new session
            createSession();
            e = sessionPool.elements();
        }
        session = (FundSession)e.nextElement();
        // Removing it by name stops the same session from being handed out twice before
        // freeSession returns it.
        sessionPool.remove(session.getSessionName());  
        session.setSession();
        return session;
    }
    
    /**
     * The same caller gets the same session until it frees or terminates it; setSession is called
     * again on every request.
     */
    public synchronized FundSession getSession(Object caller){
        FundSession session = null;
        if (inUseSessions.containsKey(caller)){
            session = (FundSession)inUseSessions.get(caller);
            session.setSession();
        }
        else{
            session = getSession();
            inUseSessions.put(caller, session);
        }
        return session;
    }   
                    
    /**
     * Returns a session to the idle pool; null is ignored, so freeing an unknown caller does
     * nothing.
     */
    public synchronized void freeSession(FundSession session){
        if (session != null){
            sessionPool.put(session.getSessionName(), session);
            session.leaveSession();
        }
    }
    
    public synchronized void freeSession(Object caller){
        // Unbinds the caller before the session goes back to the idle pool.
        freeSession((FundSession)inUseSessions.remove(caller));
    }
    
    /**
     * Ends the session and lowers the count without removing it from either table; null is
     * ignored.
     */
    public synchronized void terminateSession(FundSession session){
        if (session != null){
            session.endSession();
            numSessions--;          
        }
    }
    
    public synchronized void terminateSession(Object caller){
        // Unbinds the caller and ends its session instead of returning it to the idle pool.
        terminateSession((FundSession)inUseSessions.remove(caller));
    }   
}
