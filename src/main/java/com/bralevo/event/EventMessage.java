/*
 * Holds one event as read off the EventServer socket. EventClient's MessageHandler creates it,
 * fills it through the setters in the order the fields arrive on the wire, then wraps it in a
 * BralevoEventObject for delivery to listeners. The public getters expose the values afterwards,
 * and typeToString turns an event type into readable text.
 */
package com.bralevo.event;

import java.io.Serializable;

/**
 * <code>EventMessage</code> is an object that contains information
 * regarding a particular event.
 *
 */
public class EventMessage implements Serializable {
    private String channelName;
    private String tranId;
    private String objDefined;
    private String objRaised;
    private int eventType;
    private int timestamp;
    /**
     * Set to an empty String, not null, when the sender gives a raiser-info length of zero.
     */
    private String raiserInfo;

    /**
     * Package-private, so only code in this package can create messages.
     */
    EventMessage() {
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getTransactionID() {
        return tranId;
    }

    /**
     * Package-private like the other setters except setChannelName, so code outside the package
     * can read a message but only rename its channel.
     */
    void setTransactionID(String tranId) {
        this.tranId = tranId;
    }

    public String getLoidDefinedOn() {
        return objDefined;
    }

    void setLoidDefinedOn(String objDefined) {
        this.objDefined = objDefined;
    }

    public String getLoidRaisedOn() {
        return objRaised;
    }

    void setLoidRaisedOn(String objRaised) {
        this.objRaised = objRaised;
    }

    public int getEventType() {
        return eventType;
    }

    void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public int getTimeStamp() {
        return timestamp;
    }

    void setTimeStamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public String getRaiserInfo() {
        return raiserInfo;
    }

    void setRaiserInfo(String raiserInfo) {
        this.raiserInfo = raiserInfo;
    }

    @Override
    public String toString() {
        String result = "EventMessage: \n" +
            "  transaction id = " + tranId + "\n" +

            "  objDefined = " + objDefined + "\n" +
            "  objRaised = " + objRaised + "\n" +
            "  eventType = " + typeToString(eventType) + "\n" +
            "  timestamp = " + timestamp + "\n" +
            "  raiser info = " + raiserInfo + "\n";

        return result;
    }

    /**
     * Returns a String that describes the specified event type.
     *
     */
    public static String typeToString(long type) {
        // The int event constants widen to long with sign extension. For example, INSTANCE_CREATED
        // (0xe0000004, a negative int) matches when passed as an int, but 0xe0000004L passed as a
        // positive long does not.
        String s = "";
        if ( type == EventTypes.OBJECT_DELETED ) {
            s = "System event: OBJECT_DELETED";
        }
        else if ( type == EventTypes.OBJECT_MODIFIED ) {
            s = "System event: OBJECT_MODIFIED";
        }
        else if ( type == EventTypes.INSTANCE_DELETED ) {
            s = "System event: INSTANCE_DELETED";
        }
        else if ( type == EventTypes.INSTANCE_MODIFIED ) {
            s = "System event: INSTANCE_MODIFIED";
        }
        else if ( type == EventTypes.INSTANCE_CREATED ) {
            s = "System event: INSTANCE_CREATED";
        }
        else if ( type == EventTypes.BEGIN_TRANSACTION ) {
            s = "System event: BEGIN_TRANSACTION";
        }
        else if ( type == EventTypes.END_TRANSACTION ) {
            s = "System event: END_TRANSACTION";
        }
        else {
            // Any type other than the seven system constants lands here, as in
            // MessageHandler.deliverEvent's default branch.
            s = "User-defined event: " + type;
        }

        return s;
    }
}
