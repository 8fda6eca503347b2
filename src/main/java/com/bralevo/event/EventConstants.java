package com.bralevo.event;

/**
 * EventConstants are used to hold constant values that are used frequently by
 * a number of classes within the EventChannel framework.
 *
 */
interface EventConstants {
    /**
     * Use when creating a channel.
     */
    final static String CREATE_CHANNEL = "1";

    /**
     * Use when deleting a channel.
     */
    final static String DELETE_CHANNEL = "2";

    /**
     * Use when adding a client to a channel.
     */
    final static String CLIENT_JOIN_CHANNEL = "3";

    /**
     * Use when removing a client from a channel.
     */
    final static String CLIENT_LEAVE_CHANNEL = "4";

    /**
     * Use when a channel is written to.
     */
    final static String WRITE_TO_CHANNEL = "5";

    /**
     * Use when a channel is disabled.
     */
    final static String DISABLE_CHANNEL = "6";

    /**
     * Use when a channel is enabled.
     */
    final static String ENABLE_CHANNEL = "7";

    /**
     * Use when updating a channel.
     */
    final static String UPDATE_CHANNEL = "8";

    /**
     * Maximum channel length.
     */
    final static int CHANNEL_NAME_LEN = 17;

    /**
     * EventServer (Daemon) Engine name.
     */
    final static String ENGINE_NAME = "VEDSEng";

    /**
     * Default message length.
     */
    final static int DEFAULT_MESSAGE_LENGTH = 1000;

    /**
     * Maximum message length.
     */
    final static int MAX_MESSAGE_LENGTH = 10000000;


    /**
     * Special value for the clients Property option that defines
     * the channel as multicast.
     */
    final static String MULTI_CAST = "MULTI_CAST";

}
