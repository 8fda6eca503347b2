package com.bralevo.event;

import com.bralevo.fund.FundSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * <b>EventClient</b> provides routines to manage channels
 * on the EventServer.
 *
 */
public class EventClient {

    /**
     * Hostname of system where EventServer (VAEDSEngine) is
     * running.
     */
    private String daemonHost;

    /**
     * Port number of system where EventServer (VAEDSEngine) is
     * running.
     */
    private int daemonPort;

    /**
     * Hostname of system where MessageHandler thread that listens for
     * messages from the EventServer is running.
     */
    private String clientHost;

    /**
     * Port number of system where MessageHandler thread that listens
     * for messages from the EventServer is running.
     */
    private int clientPort;

    /**
     * Used to store instances of EventChannel, keyed by channel name.
     */
    private Hashtable channels;

    /**
     * Name of the database where the observed objects reside.
     */
    private String databaseName;

    /**
     * Thread that listens for messages from the EventServer.
     */
    private Thread msgHandlerThread;

    /**
     * Used to store all Properties of the MessageHandler thread.
     */
    private Properties clientProperties;

    /**
     * <code>Vector</code> holding the <code>ExceptionListener</code>.
     */
    private Vector exceptionListenerVec;

    /**
     * <code> ServerSocket </code> instance of EventClient, used by the
     * <code>MessageHandler</code> thread to listen for messages
     */
    ServerSocket serverSocket;

    /**
     * <code> Socket </code> instance
     */
    Socket socketConnection;

    /**
     * Constructs a <code>EventClient</code> with the specified
     * configuration parameters.
     *
     * @param daemonHost hostname of system where EventServer
     * (VAEDSEngine) is running.
     * @param daemonPort port number of system where EventServer
     * (VAEDSEngine) is running.
     * @param clientHost hostname of system where MessageHandler thread
     * that listens for messages from the EventServer is running.
     * @param clientPort port number of system where MessageHandler
     * thread that listens for messages from the EventServer is
     * running.
     * @param databaseName name of the database.
     */
    public EventClient(String daemonHost, int daemonPort, String clientHost,
                       int clientPort, String databaseName)
        throws IOException {

        this.daemonHost = daemonHost;
        this.daemonPort = daemonPort;
        this.clientHost = clientHost;
        this.clientPort = clientPort;
        this.databaseName = databaseName;

        channels = new Hashtable();

        //Set up the properties
        clientProperties = new Properties();
        // The listener address is sent to the server as a single "host:port" value, for example
        // "myhost:5019", under the clients tag.
        String clientString = clientHost + ":" + clientPort;
        clientProperties.put(PropTags.CLIENT_TAG, clientString);
        clientProperties.put(PropTags.DAEMON_HOST_TAG, daemonHost);
        clientProperties.put(PropTags.DAEMON_PORT_TAG,
                             String.valueOf(daemonPort));
        clientProperties.put(PropTags.DBNAMETAG, databaseName);
        clientProperties.put(PropTags.ENGNAMETAG, EventConstants.ENGINE_NAME);

        // Need to check if the Daemon is up and running. This test is
        // done so that while creating the new threads to handle the
        // messages from the ED, consistency in the number of threads
        // can be maintained.
        Socket connectionTestSocket = new Socket(daemonHost, daemonPort);
        // Get the output stream of the socket
        DataOutputStream ostream =
                new DataOutputStream(connectionTestSocket.getOutputStream());
        // Write an invalid string so that the Event Daemon closes the
        // socket at its end.
        String s = new String("invalidsss");
        // The probe bytes are never read back here; the socket is closed straight away, before the
        // server socket is bound.
        ostream.write(s.getBytes());
        // Close the socket from this end as well.
        connectionTestSocket.close();

        //Create a new ServerSocket -- this is used by the MessageHandler
        //thread to listen for messages.
        serverSocket = new ServerSocket(clientPort);

        //Spawn the MessageHandler thread.
        msgHandlerThread = new MessageHandler();
        // The thread blocks in accept() on serverSocket, so serverSocket has to be assigned before
        // start().
        msgHandlerThread.start();

        // Initialize
        exceptionListenerVec = new Vector();
    }

    /**
     * Creates a channel using the specified ChannelBuilder.  EventChannel
     * clients should not add EventChannel properties to the Properties
     * object held by this class, as these Properties will be used to
     * create and update the channels.
     *
     * @param name The name of the channel to create.
     * @param cb Contains the defining characteristics of
     * the channel.
     * @return An <code>EventChannel</code> object.
     */
    public EventChannel newChannel(String name, ChannelBuilder cb)
        throws IOException {

        //Append each EventChannel Property to the Properties object
        //stored in this object.
        Properties p = new Properties();
        Properties cbProperties = cb.getProperties();
        // The builder's properties are copied, so putting the client entries into p does not
        // change the builder's own Properties object.
        p = (Properties)cbProperties.clone();

        Enumeration e = clientProperties.propertyNames();

        // Client entries are put after the builder's entries, so a builder key with the same name
        // as a client key is overwritten by the client value.
        while (e.hasMoreElements()) {
            //Get the next key and value
            String key = (String)e.nextElement();
            String value = clientProperties.getProperty(key);
            p.put(key, value);
        }

        //Add the channel name.
        p.put(PropTags.CHNLNAMETAG, name);

        //Create a new channel.
        String errorMessage = ChannelProxy.createChannel(p);

        // An empty error string from the proxy means success; any other text is thrown as a
        // ChannelException.
        if ( errorMessage.length() == 0 ) {
            EventChannel ec = new EventChannel(name, this);

            //Store the channel in the list.
            channels.put(name, ec);

            return ec;
        }
        else {
            throw new ChannelException(name, errorMessage);
        }
    }

    /**
     * Updates the named channel using the Properties held by
     * this client.
     *
     * @param name The name of the channel.
     * @return The error message, empty on success.
     */
    String updateChannel(String name) throws IOException {

        // Every channel command starts from a copy of the client properties, so the shared
        // clientProperties never carries a channel name.
        Properties p = (Properties)clientProperties.clone();
        p.put(PropTags.CHNLNAMETAG, name);
        String errorMessage = ChannelProxy.updateChannel(p);

        return errorMessage;
    }

    /**
     * <EM>(Channel Administrator only) </EM> Deletes the channel specified
     * by the name parameter.
     *
     * @param name The name of the <code>EventChannel</code> to delete.
     * @exception ChannelException Thrown if the channel delete
     * operation fails.
     */
    public void deleteChannel(String name) throws IOException {
        Properties p = (Properties)clientProperties.clone();
        p.put(PropTags.CHNLNAMETAG, name);

        String errorMessage = ChannelProxy.deleteChannel(p);

        if ( errorMessage.length() != 0 ) {
            throw new ChannelException(name,  errorMessage);
        }

        // The cached channel is dropped only after the server reports success, so a failed delete
        // leaves the cache unchanged.
        channels.remove(name);
    }

    /**
     * <EM> (Channel Administrator only)</EM> Disables the channel specified
     * by the name parameter.
     *
     * @param name The name of the channel to disable.
     * @exception ChannelException Thrown if the channel disable
     * operation fails.
     */
    public void disableChannel(String name) throws IOException {
        Properties p = (Properties)clientProperties.clone();
        p.put(PropTags.CHNLNAMETAG, name);

        String errorMessage = ChannelProxy.disableChannel(p);

        if ( errorMessage.length() != 0 ) {
            throw new ChannelException(name,  errorMessage);
        }
    }

    /**
     * <EM> (Channel Administrator only )</EM> Enables the channel specified
     * by the name parameter.
     *
     * @param name The name of the channel to enable.
     * @exception ChannelException Thrown if the channel enable
     * operation fails.
     */
    public void enableChannel(String name) throws IOException {
        Properties p = (Properties)clientProperties.clone();
        p.put(PropTags.CHNLNAMETAG, name);

        String errorMessage = ChannelProxy.enableChannel(p);

        if ( errorMessage.length() != 0 ) {
            throw new ChannelException(name,  errorMessage);
        }
    }

    /**
     * Gets a named <code>EventChannel</code>.
     *
     * @param name The name of the channel.
     * @return The named <code>EventChannel</code>.
     */
    public EventChannel getChannel(String name) throws IOException {
        EventChannel ec = (EventChannel)channels.get(name);

        //The channel doesn't exist in the hashtable
        //so it it may exist on the server.
        if ( ec == null ) {
            // A name that is not cached is sent to the server as an update carrying this client's
            // properties. If the server rejects it, null is returned and nothing is cached.
            String errorMessage = updateChannel(name);
            if ( errorMessage.length() == 0 ) {
                ec = new EventChannel(name, this);
                channels.put(name, ec);
            }
        }

        return ec;
    }

    /**
     * Removes the EventClient from the specified channel. The EventClient
     * no longer receives notification on the channel.
     *
     * @param channelName The channel to remove from.
     */
    public void removeFromChannel(String channelName) throws IOException {
        // Only channels cached by this client are left. For a name that is not cached, nothing is
        // sent to the server.
        EventChannel ec = (EventChannel)channels.get(channelName);

        //If EventChannel was not found in the channels hashtable,
        //it probably doesn't exist on the VEDS. Therefore, there's
        //nothing to delete.
        if ( ec != null ) {
            Properties p = (Properties)clientProperties.clone();
            p.put(PropTags.CHNLNAMETAG, channelName);
            // The client address is moved from the clients tag to rem_clients, so the server
            // removes this client instead of adding it.
            String clientString = (String)p.get(PropTags.CLIENT_TAG);
            p.remove(PropTags.CLIENT_TAG);
            p.put(PropTags.REMCLIENTTAG, clientString);

            //Remove the channel from the list.
            channels.remove(channelName);

            //Tell the channel to remove this client.
            ChannelProxy.updateChannel(p);
        }
    }

    /**
     * Adds an ExceptionListener to this EventClient.
     *
     * @param listener the listener to add.
     */
    public void addExceptionListener(ExceptionListener listener) {
        // Duplicates are ignored, so each listener is told once per exception.
        if ( !exceptionListenerVec.contains(listener)) {
            exceptionListenerVec.addElement(listener);
        }
    }

    /**
     * Removes an ExceptionListener from this EventClient.
     *
     * @param listener the listener to remove.
     */
    public void removeExceptionListener(ExceptionListener listener) {
        exceptionListenerVec.removeElement(listener);
    }

    /**
     * Shutsdown the MessageHandler thread.
     */
    public void shutdown() {
        ((MessageHandler)msgHandlerThread).shutdown();
        // The handler flag is cleared before the sockets are closed. The exception then raised in
        // the blocked reader is not passed on to the exception listeners.
        try {
            if ( serverSocket != null ) {
                serverSocket.close();
            }
            if ( socketConnection != null ) {
                // the connection is left open on HP-UX.
                String os = System.getProperty("os.name").toLowerCase();
                // indexOf(...) != 0 is true unless the name starts with "hp-ux", so on such
                // systems the accepted connection is not closed here.
                if ( os.indexOf("hp-ux") != 0 ) {
                    socketConnection.close();
                }
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Raises an event with the given definer, raiser and eventType on
     * the channel.
     *
     * @param definer The <code>Object</code> on which
     * the EventChannel is defined.
     * @param raiser The <code>Object</code> on which the
     * client wants to raise the event.
     * @param eventType The event type that this client wants to raise.
     * @param raiserInfo The information the client wants to send
     * to the registered listeners along with the event information.
     */
    public void raiseEvent(Object definer, Object raiser, int eventType,
                           String raiserInfo) {
        // Get this thread's Session
        FundSession s = FundSession.sessionOfCurrentThread();

        // Call the raiseevent
        s.raiseevent(databaseName, definer, raiser, eventType, raiserInfo);
    }

    /**
     * Returns the name of the database on which this
     * EventClient was opened.
     */
    public String getdbName() {
        return databaseName;
    }

    /**
     * A thread that listens on a certain port for messages sent by
     * EventDaemon.
     */
    class MessageHandler extends Thread {

        /**
         * A <code>boolean</code> variable which, when set to
         * false, indicates that the message handler thread
         * should shutdown.
         */
        private boolean listenforEvents = true;

        /**
         * As a daemon thread, the handler does not keep the JVM alive.
         */
        MessageHandler() {
            setDaemon(true);
        }

        /**
         * Listens for messages from the EventServer (EventDaemon).
         */
        @Override
        public void run() {
            try {
                // Only one connection is accepted. After that connection ends, no further messages
                // are received.
                socketConnection = serverSocket.accept();

                DataInputStream in =
                        new DataInputStream(socketConnection.getInputStream());
                DataOutputStream out =
                        new DataOutputStream(socketConnection.getOutputStream());

                while ( listenforEvents ) {

                    //Read the message kind.

                    // This part handles the case where the Event Daemon
                    // wants to check if the server is running. It
                    // sends an integer which says "1". The MessageHandler
                    // receives this integer and sends a "valid" signal
                    // the Event Daemon

                    int length = in.readInt();
                    // The first int on the wire is a message kind: 1 is a liveness check answered
                    // with "valid", and 2 is an event. Any other value is read and skipped.
                    if ( length == 1 ) {
                        out.write(new String("valid").getBytes());
                    }

                    if ( length == 2 ) {

                        // Each string field is sent as an int length followed by that many bytes.
                        // checkLength bounds the length before the array is allocated.
                        length = in.readInt();
                        byte[] buffer = new byte[checkLength(length)];

                        EventMessage msg = new EventMessage();

                        //Read in the name of the channel.
                        in.readFully(buffer);
                        // The bytes are decoded with the platform default charset.
                        msg.setChannelName(new String(buffer));

                        //Read in the content size of the tranID
                        length = in.readInt();
                        buffer = new byte[checkLength(length)];

                        //Read in the tranID
                        in.readFully(buffer);
                        msg.setTransactionID(new String(buffer));

                        //Read in the length of the objDefined
                        length = in.readInt();
                        buffer = new byte[checkLength(length)];

                        //Read in the objDefined
                        in.readFully(buffer);
                        msg.setLoidDefinedOn(new String(buffer));

                        //Read in the content size of the objRaised
                        length = in.readInt();
                        buffer = new byte[checkLength(length)];

                        //Read in the objRaised
                        in.readFully(buffer);
                        msg.setLoidRaisedOn(new String(buffer));

                        //Read in the event type
                        int eventtype = in.readInt();
                        msg.setEventType(eventtype);

                        //Read in the timestamp
                        int TimeStmp = in.readInt();
                        msg.setTimeStamp(TimeStmp);

                        //Read in the size of the object raise info.
                        //Can be zero which indicates there is no info

                        length = in.readInt();

                        // A raiser-info length of zero or less yields an empty string rather than
                        // null. A negative value is not checked here.
                        if ( length > 0 ) {
                            buffer = new byte[checkLength(length)];

                            //Read in the raiser info.
                            in.readFully(buffer);

                            msg.setRaiserInfo(new String(buffer));
                        }
                        else {
                            msg.setRaiserInfo(new String());
                        }

                        //Convert to a BralevoEventObject.
                        BralevoEventObject veo = new BralevoEventObject(msg);

                        //Deliver the event to all listeners who are
                        //interested in this type of event.
                        deliverEvent(veo);
                    }
                }
                //Close the sockets and streams
                serverSocket.close();
                socketConnection.close();
                in.close();
                out.close();
            }
            catch (Exception e) {
                // Exceptions reach the listeners only while listening is still active, so
                // shutdown-induced socket errors are not reported.
                if ( listenforEvents ) {
                    // Any exception ends the thread, including a RuntimeException raised by a
                    // listener.
                    for (int i = 0; i < exceptionListenerVec.size(); i++) {
                        ExceptionListener el =
                                (ExceptionListener)exceptionListenerVec.elementAt(i);
                        el.exceptionOccurred(e);
                    }
                }
            }
        }

        /**
         * Looks up the BralevoEventListeners based on the channel name.
         * It then checks each BralevoEventListener's event type. If it is
         * interested in the particular event, the event is delivered to
         * the BralevoEventListener.
         */
        private void deliverEvent(BralevoEventObject veo) {
            String chnlName = veo.getChannelName();

            //Look up the EventChannel
            EventChannel ec = (EventChannel)channels.get(chnlName);

            // If the event channel is not present on the client, it
            // indicates that either the channel has been deleted or
            // there has been no new messages raised. In either case,
            // the current event message is ignored.

            if ( ec == null ) {
                // Events are delivered only for channels in this client's cache. Events for
                // channels never created, fetched or already removed are dropped.
                return;
            }

            Vector listenerVec = ec.getListeners();
            int eventType = veo.getEventType();

            //Deliver to interested listeners.
            for (int i = 0; i < listenerVec.size(); i++) {
                BralevoEventListener vel = null;

                //Figure out what type of event it is.
                switch (eventType) {
                // There is no break here: INSTANCE_DELETED goes on to the OBJECT_DELETED case, so
                // ObjectEventListeners also receive instance deletions.
                case EventTypes.INSTANCE_DELETED:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof ClassEventListener == true ) {
                        ((ClassEventListener)vel).instanceDeleted(veo);
                    }
                    // an instance deletion is also delivered as an
                    // object deletion
                case EventTypes.OBJECT_DELETED:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof ObjectEventListener == true ) {
                        ((ObjectEventListener)vel).objectDeleted(veo);
                    }
                    break;
                case EventTypes.OBJECT_MODIFIED:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof ObjectEventListener == true ) {
                        ((ObjectEventListener)vel).objectModified(veo);
                    }
                    break;
                case EventTypes.INSTANCE_MODIFIED:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof ClassEventListener == true ) {
                        ((ClassEventListener)vel).instanceModified(veo);
                    }
                    break;
                case EventTypes.INSTANCE_CREATED:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof ClassEventListener == true ) {
                        ((ClassEventListener)vel).instanceCreated(veo);
                    }
                    break;
                case EventTypes.BEGIN_TRANSACTION:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof TransactionMarkerEventListener ) {
                        ((TransactionMarkerEventListener)vel).beginTransaction(
                            veo);
                    }
                    break;
                case EventTypes.END_TRANSACTION:
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof TransactionMarkerEventListener ) {
                        ((TransactionMarkerEventListener)vel).
                                endTransaction(veo);
                    }
                    break;
                default:
                    // Any type that is not a system type counts as a user event. A registered
                    // listener that is not a UserEventListener aborts delivery with a
                    // RuntimeException, which stops the handler thread.
                    vel = (BralevoEventListener)listenerVec.elementAt(i);
                    if ( vel instanceof UserEventListener ) {
                        ((UserEventListener)vel).userEvent(veo);
                    }
                    else {
                        // a user event reached a listener that is not
                        // a UserEventListener.

                        throw new RuntimeException(
                            "Invalid type of listener");
                    }
                    break;
                }

            }
        }

        public void shutdown() {
            // The flag is not volatile and is checked only between messages, so a blocked read is
            // ended by closing the sockets.
            listenforEvents = false;
        }

        /**
         * Verifies that a length read from the EventServer lies within
         * the permitted message length.
         */
        private int checkLength(int length) throws IOException {
            // Zero is allowed; anything from 0 to MAX_MESSAGE_LENGTH inclusive passes.
            if ( length < 0 || length > EventConstants.MAX_MESSAGE_LENGTH ) {
                throw new IOException("Invalid message length: " + length);
            }
            return length;
        }
    }
}
