package com.bralevo.event;

import java.io.Serializable;
import java.util.Properties;

/**
 * Abstract class that provides the interface through which the
 * client sets up (using a [Class|Instance]ChannelBuilder) and sends
 * (using an EventClient) the parameters necessary to set up a
 * channel on the [Class|Instance] Server.  ChannelBuilder is
 * an abstract class- subclasses implement additional methods
 * for setting non-default parameters for the channel that they
 * set up.
 */
public abstract class ChannelBuilder implements Serializable {

    /**
     * Filled by subclasses in getProperties and sent to the server to set up the channel.
     */
    protected Properties cbProperties;
    protected EventDefiner eventDefiner;



    /**
     * Add a single bralevo event type to the channel so that events
     * of that type are sent through the channel.  If the event type
     * is already present for the channel, it is ignored.
     *
     * @param event_type The target event type
     */
    public void addEventType(int event_type) {
        // A single type is stored as a range whose two bounds are equal.
        eventDefiner.addEventRange(event_type, event_type);
    }


    /**
     * Add a range of bralevo event types to the channel so that events
     * of that type are sent through the channel.
     *
     * @param lower_bound The lower bound of the event type range
     * @param upper_bound The upper bound of the event type range
     */
    public void addEventTypeRange(int lower_bound, int upper_bound) {
        // Reversed bounds are swapped, so (5, 2) is treated the same as (2, 5).
        if (lower_bound > upper_bound) {
            int i = upper_bound;
            upper_bound = lower_bound;
            lower_bound = i;
        }
        eventDefiner.addEventRange(lower_bound, upper_bound);
    }


    /**
     * Get the bralevo event types for the channel.
     *
     * @return The return value is an array of integers
     * contains the list of event types associated with this channel
     * in the form of pairs, i.e element 0 is the lower_bound of the
     * first event, element 1 is the upper_bound of the first event,
     * element 2 is the lower_bound of the second event etc...
     *
     */
    public int[] getEventTypes() {
        int[] return_array =  eventDefiner.toArray();
        return(return_array);
    }


    /**
     * Remove a single bralevo event type from the channel so that events
     * of that type are not sent through the channel.  If the event type
     * is not present for the channel, no exception is thrown.
     *
     * @param event_type The target event type
     */
    public void removeEventType(int event_type) {
        eventDefiner.removeEventRange(event_type, event_type);
    }


    /**
     * Remove a range of bralevo event types from the channel so that events
     * of that type are not sent through the channel.
     *
     * @param lower_bound The lower bound of the event type range
     * @param upper_bound The upper bound of the event type range
     */
    public void removeEventTypeRange(int lower_bound, int upper_bound) {
        // The same bound swap as in addEventTypeRange applies here.
        if (lower_bound > upper_bound) {
            int i = upper_bound;
            upper_bound = lower_bound;
            lower_bound = i;
        }
        eventDefiner.removeEventRange(lower_bound, upper_bound);
    }


    /**
     * Set the event types to be sent through this channel.  This method sets the
     * ranges for all events.  Overwrites the results of previous calls
     * to addEventType() and addEventTypeRange().
     *
     * @param event_type_ranges An array of integers that specify the
     * range of events to be sent through this channel.  Length of
     * array needs to be a multiple of two.  Elements in the form of
     * pairs [0,1], [2,3], [4,5],...
     *
     */
    public void setEventTypeRanges(int[] event_type_ranges) {
        // Odd-length arrays are rejected before the definer is touched, so the existing ranges
        // stay unchanged.
        if (event_type_ranges.length % 2 != 0) {
            throw new RuntimeException("The array of ranges must be of even size");
        }

        eventDefiner.setEventRange(event_type_ranges);
    }


    /**
     * Get the Properties object that can be used to set up the
     * channel.
     *
     * @return The Properties object set up from the
     * [Class|Instance]ChannelBuilder parameters and subclass
     * methods.
     */
    abstract Properties getProperties();

}
