package com.bralevo.connector.jvi.cci;

import com.bralevo.connector.cci.CciLocalTransactionImpl;
import com.bralevo.connector.cci.ConnectionMetaDataImpl;
import com.bralevo.connector.common.ErrorConstants;
import com.bralevo.connector.common.JCALog;
import com.bralevo.connector.spi.AbstractManagedConnection;
import com.bralevo.connector.spi.LocalResource;
import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

/**
 * Application handle for a managed connection. Handle use is tracked through the managed
 * connection's call count, which close() lowers.
 */
public class VConnectionImpl extends AbstractVConnection implements Connection
{

    //reference to the ManagedConnection
    private ManagedConnection mc;

    //Local transaction instance
    private LocalTransaction localTx;

    //set once the connection has been invalidated
    private boolean invalid;

    //set once this handle has been closed
    private boolean closed;

    //determines if RA supports local transactions ; default = false
    private boolean supportsLocalTx = false;

    public VConnectionImpl(ManagedConnection mc, FundSession session)
    {
        this(mc, session, null, false);
    }


    public VConnectionImpl(ManagedConnection mc, FundSession session,
            LocalResource localRes, boolean supportsLocalTx)
    {

        // A handle that supports local transactions needs a resource to drive them.
        if ((supportsLocalTx) && (localRes == null))
        {
            throw new RuntimeException(ErrorConstants
                    .getErrorString(14031));
        }

        this.mc = mc;

        this.metaData = new ConnectionMetaDataImpl(mc);

        this.supportsLocalTx = supportsLocalTx;

        if (supportsLocalTx)
        {

            localTx = new CciLocalTransactionImpl(mc, localRes);
        }

        this.session = session;

        invalid = false;
    }

    public void close() throws ResourceException
    {

        // A ConnectionEvent of type CONNECTION_CLOSED is generated and sent to the application server.
        // After the server receives the event notification,
        // it would put the managed connection back into the pool.

        AbstractManagedConnection manConn = (AbstractManagedConnection) mc;
        // A handle lowers the shared count only once.
        if (closed)
        {
            JCALog.debug("JCA", "VConnectionImpl", " closed connection: " + toString());
            throw new ResourceException(
                    ErrorConstants.getErrorString(
                            14023, toString()),
                    "14023");
        }
        closed = true;
        // The count is lowered before the check below.
        manConn.setNumOfConnectionCalls(
                manConn.getNumOfConnectionCalls() - 1);

        // A negative count means more closes than opens, which is error 14023 and sends no event.
        if (manConn.getNumOfConnectionCalls() < 0)
        {
            JCALog.debug("JCA", "VConnectionImpl", " invalid connection: "
                    + toString());

            throw new ResourceException(
                    ErrorConstants.getErrorString(
                            14023, toString()),
                    "14023");
        }

        JCALog.debug("JCA", "VConnectionImpl", " connection close call: "
                + toString());

        ((AbstractManagedConnection) mc).sendEvent(ConnectionEvent.CONNECTION_CLOSED,
                null, this);
    }

    /**
     * Unlike the base class, this returns null instead of throwing once the checks pass.
     */
    public Interaction createInteraction() throws ResourceException
    {
        checkIfValid();
        //if connection closed return exception
        checkIfClosed();
        // Currently Interaction not supported
        return null;
    }

    public LocalTransaction getLocalTransaction() throws ResourceException
    {
        //if connection is invaid
        checkIfValid();
        //if connection closed return exception
        checkIfClosed();

        //return exception as local transactions not supported.
        // RA doesn't support local transactions.
        if (!supportsLocalTx)
        {
            throw new NotSupportedException (
                    ErrorConstants.getErrorString(14013,
                            toString()), "14013");
        }

        JCALog.verbose("JCA", "VConnectionImpl",
                " returning local transaction for connection " + toString());

        return localTx;
    }

    public ConnectionMetaData getMetaData() throws ResourceException
    {
        //if connection invaid
        checkIfValid();
        //if connection closed return exception
        checkIfClosed();

        return super.getMetaData();
    }

    public TransSession getTransSession() throws ResourceException
    {
        //if connection is invaid
        checkIfValid();
        //if connection closed return exception
        checkIfClosed();

        return super.getTransSession();
    }

    public FundSession getSession() throws ResourceException
    {
        //if connection invalid
        checkIfValid();
        //if connection closed return exception
        checkIfClosed();

        return super.getSession();
    }

    /**
     * One-way: once invalidated, every checked method throws 14038.
     */
    public void invalidate()
    {
        invalid = true;
    }

    public ManagedConnection getManagedConnection()
    {
        return mc;
    }

    /**
     * Moves this handle to newMC. Both managed connections must be AbstractManagedConnection. The
     * call counts are not transferred.
     */
    public void associateConnection(ManagedConnection newMC) throws ResourceException
    {

        //if connection invaid
        checkIfValid();
        //if connection closed return exception
        checkIfClosed();

        ((AbstractManagedConnection) mc).setConnection(null);

        ((AbstractManagedConnection) newMC).setConnection(this);

        mc = newMC;
    }

    private void checkIfValid() throws ResourceException
    {
        if (invalid)
        {
            JCALog.debug("JCA", "VConnectionImpl", " invalid connection: "
                    + toString());
            throw new ResourceException(
                    ErrorConstants.getErrorString(
                            14038, toString()),
                    "14038");
        }
    }

    public void checkIfClosed() throws ResourceException
    {
        // A count of zero or less means every handle on this managed connection has been closed,
        // not just this one.
        if (((AbstractManagedConnection) mc).getNumOfConnectionCalls() <= 0)
        {
            JCALog.debug("JCA", "VConnectionImpl", " closed connection: " + toString());
            throw new ResourceException(
                    ErrorConstants.getErrorString(
                            14023, toString()),
                    "14023");
        }

    }

    public ResultSetInfo getResultSetInfo() throws ResourceException
    {
        checkIfValid();
        checkIfClosed();

        return super.getResultSetInfo();
    }

    /**
     * Appends session info again after the base toString, so the details appear twice.
     */
    public String toString(){
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(super.toString() + " (SessionName="+ session.getSessionName()
                         + ", Database=" + session.database() + ")");
        return strBuffer.toString();
    }

}
