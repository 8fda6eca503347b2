package com.bralevo.event;

import com.bralevo.fund.VException;

/**
 * Thrown when an issue with the channel is detected when trying
 * to manipulate a channel from the [Class|Instance]Channel
 * object.  The description for this exception contains
 * additional information about the exception.
 */
public class ChannelException extends VException {

    private String channelName;
    private String errorMessage;

    /**
     * Constructs a new ChannelException object with the specified channel name
     * and error message.  
     *
     * @param channelName Channel name.
     * @param errorMessage Error message string.
     */
    ChannelException(String channelName, String errorMessage) {
	// Both values may be null; toString then prints "null" in their place.
	this.channelName = channelName;
	this.errorMessage = errorMessage; 
    }
    
    /**
     * Method that returns the channel name.  The channel name
     * can be used to determine which of the channel objects caught
     * the exception -since it is a unique identifier.    
     *
     * @return the channel name
     */
    public String getChannelName() {
	return channelName;
    }
    
    /**
     * Get a description of this exception.
     *
     * @return A description of the exception
     */
    public String getDescription() {
	return errorMessage;
    }

    /**
     * Method to print out the contents of this exception in a
     * single line.  Overides the Object.toString() method.
     *
     */
    public String toString() {
	// Single-line form: the failing command message followed by the channel name.
	return "\t Error executing channel command ` "
	    +errorMessage +
	    " ' for channel " + channelName; 
    }

}
