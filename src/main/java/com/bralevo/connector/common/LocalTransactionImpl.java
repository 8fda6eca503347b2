/*
 * Runs begin, commit and rollback on a LocalResource. When sendEvents is set, the managed
 * connection then sends the matching local-transaction event. Each event goes out only after the
 * resource call returns; if the call throws, no event is sent. With sendEvents true, mc must be an
 * AbstractManagedConnection, as each method casts it.
 */
package com.bralevo.connector.common;

import com.bralevo.connector.spi.AbstractManagedConnection;
import com.bralevo.connector.spi.LocalResource;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

public class LocalTransactionImpl
{
    private ManagedConnection mc;

    private boolean sendEvents;

    private LocalResource localRes;

    /**
     * mc is only used for events, so with sendEvents false it is never cast or called.
     */
    public LocalTransactionImpl(
             ManagedConnection mc,
             LocalResource localRes,
             boolean sendEvents)
    {
        this.mc = mc;
        this.localRes = localRes;
        this.sendEvents = sendEvents;
    }

    public void begin() throws ResourceException
    {
        localRes.begin();
        if (sendEvents)
        {
            ((AbstractManagedConnection) mc)
                    .sendEvent(ConnectionEvent.LOCAL_TRANSACTION_STARTED, null,
                            null);
        }
    }

    public void commit() throws ResourceException
    {
        localRes.commit();
        if (sendEvents)
        {
            ((AbstractManagedConnection) mc)
                    .sendEvent(ConnectionEvent.LOCAL_TRANSACTION_COMMITTED,
                            null, null);
        }
    }

    public void rollback() throws ResourceException
    {
        localRes.rollback();
        if (sendEvents)
        {
            ((AbstractManagedConnection) mc)
                    .sendEvent(ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK,
                            null, null);
        }
    }
}
