package com.bralevo.event;

/**
 * <b>UserEventListener</b> is invoked when a user event is raised.
 *
 * <p>The user event represents a notification of a client action.
 *
 * 
 */
public interface UserEventListener extends BralevoEventListener {
    /**
     * Invoked by BralevoEventChannel when a service has raised the event.
     */
    void userEvent(BralevoEventObject vEvent);
}
