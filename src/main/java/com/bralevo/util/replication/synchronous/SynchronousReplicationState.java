/*
 * Defines a fixed set of named replication states as shared constants, each wrapping its display
 * text. Equality is not overridden, so states compare by identity: a new
 * SynchronousReplicationState("RUNNING") is not equal to RUNNING even though both print the same.
 */
package com.bralevo.util.replication.synchronous;

/**
 * SynchronousReplicationState provides a complex enum for the replication state
 */
public class SynchronousReplicationState {

    /**
     * The empty default is always replaced by the constructor argument, and a null argument makes
     * toString return null.
     */
    private String state = "";

    public SynchronousReplicationState(String s) {
        state = s;
    }

    public String toString() {
        // Returns the wrapped text, for example "SUSPENDED" for SUSPENDED.
        return state;
    }

    /**
     * Running state
     */
    public static final SynchronousReplicationState
            RUNNING = new SynchronousReplicationState("RUNNING");
    /**
     * Synchronizing state
     */
    public static final SynchronousReplicationState
            SYNCHRONIZING = new SynchronousReplicationState("SYNCHRONIZING");
    /**
     * Done synchronizing state
     */
    public static final SynchronousReplicationState
            DONE_SYNCHRONIZING = new SynchronousReplicationState("DONE_SYNCHRONIZING");
    /**
     * Suspended state
     */
    public static final SynchronousReplicationState
            SUSPENDED = new SynchronousReplicationState("SUSPENDED");
    /**
     * Awaiting restore state
     */
    public static final SynchronousReplicationState
            AWAITING_RESTORE = new SynchronousReplicationState("AWAITING_RESTORE");
    /**
     * Polling state
     */
    public static final SynchronousReplicationState
            POLLING = new SynchronousReplicationState("POLLING");
    /**
     * Unstartable state
     */
    public static final SynchronousReplicationState
            UNSTARTABLE = new SynchronousReplicationState("UNSTARTABLE");
}
