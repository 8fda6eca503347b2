package com.bralevo.event;

/**
 * <b>ObjectEventListener</b> is invoked when an <code>OBJECT_DELETED</code>,
 * <code>OBJECT_MODIFIED</code> or <code>INSTANCE_DELETED</code> events
 * are raised.
 *
 * <p>Clients can register interest in events by adding objects to which event can be defined by using the ObjectEventListener.
 * <p>The ObjectEventListener is invoked only if the events on the specified object were raised on the channel.
 *
 *
 */
public interface ObjectEventListener extends BralevoEventListener {
    /**
     * Invoked by BralevoEventChannel when an
     * <code>OBJECT_DELETED</code> or <code>INSTANCE_DELETED</code>
     * event is raised.
     */
    void objectDeleted(BralevoEventObject vEvent);

    /**
     * Invoked when the object is modified.
     */
    void objectModified(BralevoEventObject vEvent);
}
