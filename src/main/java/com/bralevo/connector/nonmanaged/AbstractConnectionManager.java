package com.bralevo.connector.nonmanaged;

import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionManager;

/**
 * Base for connection managers that also listen to connection events; every listener callback is a
 * no-op here, so subclasses override only the events they care about.
 */
public abstract class AbstractConnectionManager implements ConnectionManager, ConnectionEventListener {

    /** Default constructor. */
    public AbstractConnectionManager() {
    }


    // Implementation of ConnectionEventListener.

    /**
     * Notification from <code>ConnectionEventListener</code> that a
     * connection handle was closed. Does nothing here.
     * @param event the connection event
     */
    public void connectionClosed(ConnectionEvent event) {
    }

    /**
     * Ignored here; a subclass that pools connections would have to discard the failed one itself.
     */
    public void connectionErrorOccurred(ConnectionEvent event) {
    }

    public void localTransactionCommitted(ConnectionEvent event) {
    }

    public void localTransactionRolledback(ConnectionEvent event) {
    }

    public void localTransactionStarted(ConnectionEvent event) {
    }

}
