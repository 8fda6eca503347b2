package com.bralevo.event;

import java.util.EventListener;

/**
 * <p>BralevoEventListener is the top level interface of all 
 * Event Listeners.   This interface is implemented when 
 * the client wants to be notified about an event. 
 * BralevoEventChannel allows multiple listeners 
 * interested in the same channel.
 *
 * <p>When an event is raised by a client on an object in the
 * channel, all the BralevoEventListeners interested in a particular
 * event type and registered with this channel would be
 * invoked automatically.
 *
 */
public interface BralevoEventListener extends EventListener {}
