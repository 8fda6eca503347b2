package com.bralevo.util.database;

/**
 * This class represents all possible database states. Every database has a
 * state.
 *
 */
public class DatabaseState {
    private String state = "";

    /** Database is stopped */
    public static final DatabaseState STOPPED = new DatabaseState("STOPPED");
    /** Database is started */
    public static final DatabaseState STARTED = new DatabaseState("STARTED");

    /**
     * The constructor is public, so states other than the two constants can be built.
     */
    public DatabaseState(String state) {
        this.state = state;
    }

    public String toString() {
        return state;
    }
}
