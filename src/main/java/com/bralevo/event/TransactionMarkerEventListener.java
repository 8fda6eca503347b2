package com.bralevo.event;

/**
 * <b>TransactionMarkerEventListener</b> is invoked when a <code>BEGIN_TRANSACTION</code> and
 * <code>END_TRANSACTION</code> events are raised.
 *
 * <p>Clients can register interest in event by adding objects to which event can be defined by using the TransactionMarkerEventListener interface.
 * <p>The TransactionMarkerEventListener interface registers for system events.
 *
 *
 */
public interface TransactionMarkerEventListener extends BralevoEventListener {
    /**
     * Invoked by BralevoEventChannel when an
     * <code>BEGIN_TRANSACTION</code> event is raised.
     */
    void beginTransaction(BralevoEventObject vEvent);

    /**
     * Invoked when the ending <code>END_TRANSACTION</code> event
     * is seen.
     */
    void endTransaction(BralevoEventObject vEvent);
}
