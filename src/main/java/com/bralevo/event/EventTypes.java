package com.bralevo.event;

/**
 * <code>EventTypes</code> are used to identify the types of events
 * for which an EventListener may choose to receive event notification.
 *
 */
public interface EventTypes {
    /*
     * The following constants identify the supported EventTypes.
     */
    /**
     * An instance is created.
     */
    public static int INSTANCE_CREATED = 0xe0000004;

    /**
     * An instance is created. Alias of INSTANCE_CREATED.
     */
    public static int EV_CLS_INST_CREATED = INSTANCE_CREATED;

    /**
     * An instance is deleted.
     */
    public static int INSTANCE_DELETED = 0xe0000002;

    /**
     * An instance is deleted. Alias of INSTANCE_DELETED.
     */
    public static int EV_CLS_INST_DELETED = INSTANCE_DELETED;

    /**
     * An instance is modified. This identifies an update
     * to the persistent state of the instance.
     */
    public static int INSTANCE_MODIFIED = 0xe0000003;

    /**
     * An instance is modified. Alias of INSTANCE_MODIFIED.
     */
    public static int EV_CLS_INST_MODIFIED = INSTANCE_MODIFIED;

    /**
     * An object is deleted.
     */
    public static int OBJECT_DELETED = 0xc0000000;

    /**
     * An object is deleted. Alias of OBJECT_DELETED.
     */
    public static int EV_OBJ_DELETED = OBJECT_DELETED;

    /**
     * An object is modified.
     */
    public static int OBJECT_MODIFIED = 0xc0000001;

    /**
     * An object is modified. Alias of OBJECT_MODIFIED.
     */
    public static int EV_OBJ_MODIFIED = OBJECT_MODIFIED;

    /**
     * A transaction has started on the JOD object.
     */
    public static int BEGIN_TRANSACTION = 0x80000001;

    /**
     * A transaction has started on the JOD object.
     * Alias of BEGIN_TRANSACTION.
     */
    public static int EV_BEGIN_EVENT = BEGIN_TRANSACTION;

    /**
     * A transaction has ended on the JOD object.
     */
    public static int END_TRANSACTION = 0x80000002;

    /**
     * A transaction has ended on the JOD object.
     * Alias of END_TRANSACTION.
     */
    public static int EV_END_EVENT = END_TRANSACTION;

    /**
     * EventTypes between (inclusive) the following range are
     * reserved for ObjectBased EventChannels.
     */
    public static int[] OBJECTBASED_CHANNEL_RANGE = {
                        0xc0000000, 0xc0000001};

    /**
     * EvenTypes between (inclusive) the following range are
     * reserved for ClassBased EventChannels.
     */
    public static int[] CLASSBASED_CHANNEL_RANGE =
                        new int[] { 0xe0000002, 0xe0000004 };
}
