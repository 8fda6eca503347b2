package com.bralevo.event;

import java.io.IOException;
import java.util.Vector;

/**
 * Objects of the EventChannel class are created by the EventClient
 * class as a method through which operations can be performed on
 * the specified channel.  This operations include adding an
 * EventListener interface describing the events in which the client
 * is interested.  It also allows the deletion of the channel.
 */
public class EventChannel {

    private String channelName;
    private EventClient eventClient;
    private Vector eventListenerVec = new Vector();


    /**
     * The constructor is required as EventClient objects can create
     * an EventChannel object on demand.
     *
     * @param channel_name The channel name for the EventChannel that is
     * being created.
     * @param client ref to the EventClient that was used to create the
     * EventChannel object.
     */
    public EventChannel(String channel_name, EventClient client) {
        this.channelName = channel_name;
        this.eventClient = client;
    }

    // PUBLIC INTERFACE
    /**
     * Adds the BralevoEventListener object to the channel, unless it is
     * already present.
     *
     * @param vel This is a BralevoEventListener object that represents
     * a client's interest in particular events.
     *
     */
    public void addBralevoEventListener(BralevoEventListener vel) {
        // The contains check relies on equals, so a listener equal to one already present is not
        // added again.
        if (!eventListenerVec.contains(vel)) {
            eventListenerVec.addElement(vel);
        }
    }


    /**
     * Deletes the EventChannel through the EventClient.
     *
     * @exception IOException This is a low level exception thrown 
     * whenever a communication problem is encountered.
     *
     */
    public void delete() throws IOException {
	// These calls go through the EventClient that created this channel; the listeners kept here
	// are not cleared.
	eventClient.deleteChannel(channelName);
    }


    /**
     * Temporarily disables the event channel.
     *
     * @exception IOException This is a low level exception thrown 
     * whenever a communication problem is encountered.
     *
     */
    public void disable() throws IOException {
	eventClient.disableChannel(channelName);
    }


    /**
     * Re-enables the channel.
     *
     * @exception IOException This is a low level exception thrown 
     * whenever a communication problem is encountered.
     *
     */
    public void enable() throws IOException {
	eventClient.enableChannel(channelName);
    }


    /**
     * Get the name of this channel.
     *
     * @return A string containing the name of the channel.
     */
    public String getName() {
	return channelName;
    }



    /**
     * Removes the BralevoEventListener object from the channel so that
     * the client is no longer interested in those types of events. 
     *
     * @param vel BralevoEventListener object 
     * @see BralevoEventListener
     */

    public void removeBralevoEventListener(BralevoEventListener vel) {
	eventListenerVec.removeElement(vel);
    }

    public Vector getListeners() {
	// Returns the live Vector, so changes a caller makes to it affect the listeners on this
	// channel.
	return eventListenerVec;
    }

}
