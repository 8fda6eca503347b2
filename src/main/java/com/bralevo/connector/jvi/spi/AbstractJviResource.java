package com.bralevo.connector.jvi.spi;

import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.jvi.cci.VConnectionImpl;
import com.bralevo.connector.spi.Resource;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;

import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.resource.ResourceException;
import javax.resource.spi.CommException;
import javax.resource.spi.ManagedConnection;

/**
 * What the local and the XA resource share: the one session a resource owns, the connection
 * handle last given out for it, and the checks made before the session is used.
 */
public abstract class AbstractJviResource implements Resource {

    protected FundSession session;
    // the VConnectionImpl last given out, or null
    protected Object connection;
    protected String database;
    protected String sessionName;
    protected boolean isOptimistic;
    // set for a shared session, which always drops its read locks as if optimistic
    protected boolean dropReadLock;
    // set while a custom session class is created, so a failure reports 14042
    protected boolean custom_session;
    protected boolean inCurrentTx;
    protected ResourceUsage resUsage;

    /**
     * A session name made of the prefix and the hash of a new buffer. Session names key the
     * active sessions, so each call should give a new one.
     */
    public static String getSessionName(String prefix){
        StringBuffer strBuffer = new StringBuffer(prefix);
        // StringBuffer does not override hashCode, so the number is the new buffer's identity
        // hash, not a hash of the prefix.
        strBuffer.append(".").append(strBuffer.hashCode());
        return strBuffer.toString();
    }

    /**
     * The named class must have a public constructor taking Properties and must be a FundSession,
     * otherwise the reflection or the cast fails.
     */
    public static FundSession createCustomSession(String sessionType, Properties sessProps) throws Throwable {
        // Class.forName loads the class through this class's loader.
        Class sessionClass = Class.forName(sessionType);
        Constructor constructor = sessionClass.getConstructor(new Class[]{Properties.class});
        // An exception thrown by the constructor arrives wrapped in InvocationTargetException.
        return (FundSession)constructor.newInstance(new Object[]{sessProps});
    }

    /**
     * Throws CommException 14021 when the resource has no session or its session has ended.
     */
    protected void checkIfValid() throws ResourceException {
        if (session == null || !session.isActive()) {
            JCALog.debug("JCA", "AbstractJviResource", " no valid session: " + sessionName + ", database=" + database);
            throw new CommException(ErrorConstants.getErrorString(14021, toString()), "14021");
        }
    }

    /**
     * Whether the session is still active and connected to its database. The session is attached
     * to this thread for the check, and the thread's own session, if any, again after it.
     */
    public boolean isValid() {
        if (session == null || !session.isActive()) {
            return false;
        }
        // The thread's own session, or null, is remembered so that it can be attached again after
        // the check.
        FundSession current = FundSession.sessionOfCurrentThread();
        try {
            // A session already attached to this thread stays attached after the check.
            if (current != session) {
                session.setSession();
            }
            return session.checkConnectionStatus(null);
        }
        catch (VException ex) {
            return false;
        }
        finally {
            // Leave comes first, then the thread's earlier session is attached again, so the
            // thread ends as it began.
            if (current != session) {
                session.leaveSession();
                if (current != null) {
                    current.setSession();
                }
            }
        }
    }

    /**
     * The checks made before a subclass gives out a new handle; handles given out earlier stay
     * valid, since a managed connection counts several.
     */
    public Object getConnection(ManagedConnection mc, boolean supportsLocal) throws ResourceException {
        checkIfValid();
        return connection;
    }

    /**
     * Detaches the session from this thread and invalidates the handle, so that the managed
     * connection can go back to the pool.
     */
    public void cleanup() throws ResourceException {
        JCALog.debug("JCA", "AbstractJviResource", " cleaning up the resource: " + toString());
        try {
            // The session is left only if this thread holds it; a session attached to another
            // thread stays attached.
            if (session != null && FundSession.sessionOfCurrentThread() == session) {
                session.leaveSession();
            }
        }
        catch (VException ex) {
            // A failure to leave ends the cleanup here: the handle is not invalidated and
            // inCurrentTx keeps its value.
            ResourceException resEx = new ResourceException(ErrorConstants.getErrorString(14027, ex, toString()), "14027");
            resEx.setLinkedException(ex);
            throw resEx;
        }
        if (connection != null) {
            ((VConnectionImpl) connection).invalidate();
            connection = null;
        }
        // A reused resource starts outside any transaction.
        inCurrentTx = false;
    }

    /**
     * Moves the handle con to the managed connection mc.
     */
    public void associateConnection(ManagedConnection mc, Object con) throws ResourceException {
        // A null con fails this test as well and reports 14029 with "null".
        if (!(con instanceof VConnectionImpl)) {
            throw new ResourceException(ErrorConstants.getErrorString(14029, String.valueOf(con)), "14029");
        }
        ((VConnectionImpl) con).associateConnection(mc);
        connection = con;
    }

    public void setInCurrentTx(boolean val) {
        inCurrentTx = val;
    }

    public boolean getInCurrentTx() {
        return inCurrentTx;
    }
}
