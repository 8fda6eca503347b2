package com.bralevo.event;

/**
 * <code>PropTags</code> hold the values for the names of the
 * Properties used to maintain channel information in the DBMS.
 * These tags are internal.
 *
 */
interface PropTags {
    /**
     * Used to identify the Database that the EventServer
     * manages.
     */
    final static String DBNAMETAG = "dbname";

    /**
     * Used to identify the Name of a channel.
     */
    final static String CHNLNAMETAG = "chnlname";

    /**
     *  Used to identify the command for a channel
     */
    final static String CHNLCMDTAG = "chnlcmd";

    /**
     * Used to identify the EventServer (VEDSEng).
     */
    final static String ENGNAMETAG = "engname";

    /**
     * Used to identify the type of the channel.
     */
    final static String CHNLTYPETAG = "chnltype";

    /**
     * Used to identify the Event Types that a given channel
     * observes.
     */
    final static String EVENTTAG = "events";

    /**
     * Used to identify the Event Types that a given channel removes.
     */
    final static String REMEVENTTAG = "rem_events";

    /**
     * Used to identify the Objects' that the channel observes.
     */
    final static String OBJECTTAG = "objects";

    /**
     * Used to identify the Objects' that the channel removes.
     */
    final static String REMOBJECTTAG = "rem_objects";

    /**
     * Used to identify the VQL query that defines the scope of a channel.
     */
    final static String VQUERYTAG = "vquery";

    /**
     * Used to identify the classes which the channel observes.
     */
    final static String CLASSTAG = "classes";

    /**
     * Used to identify the classes which the channel removes.
     */
    final static String REMCLASSTAG = "rem_classes";

    /**
     * Used to identify the list of flags that can be defined on the channel.
     */
    final static String FLAGSTAG = "flags";

    /**
     * Used to identify the name/address of the system that the EventDaemon
     * is running on.
     */
    final static String DAEMON_HOST_TAG = "daemonHost";

    /**
     * Used to identify the port number that the Daemon is listening on.
     */
    final static String DAEMON_PORT_TAG = "daemonPort";

    /**
     * Used to identify the clients that have joined a channel.
     */
    final static String CLIENT_TAG = "clients";

    /**
     * Used to identfiy the clients that have left a channel.
     */
    final static String REMCLIENTTAG = "rem_clients";
}
