/*
 * Named database mode values, each wrapping a label that toString returns. The constructor is
 * public, so any label can be made into a new instance, and since equals is not overridden, two
 * modes with the same label are unequal by both equals and ==.
 */
package com.bralevo.util.database;

/**
 * This class represents all possible database modes. Every database has a
 * mode.
 *
 */
public class DatabaseMode {
    /**
     * The empty default is always replaced by the constructor; passing null makes toString return
     * null.
     */
    private String mode = "";

    /** Database is in multiuser mode */
    public static final DatabaseMode MULTIUSER = new DatabaseMode("MULTIUSER");
    public static final DatabaseMode DBAONLY_SINGLE = new DatabaseMode("DBAONLY_SINGLE");
    public static final DatabaseMode DBAONLY_MULTI = new DatabaseMode("DBAONLY_MULTI");
    public static final DatabaseMode RECOVER = new DatabaseMode("RECOVER");
    public static final DatabaseMode UNSTARTABLE = new DatabaseMode("UNSTARTABLE");
    public static final DatabaseMode RESTORE = new DatabaseMode("RESTORE");
    public static final DatabaseMode RESTORE_SUSPENDED = new DatabaseMode("RESTORE_SUSPENDED");
    public static final DatabaseMode READONLY = new DatabaseMode("READONLY");

    public DatabaseMode(String mode) {
        this.mode = mode;
    }

    public String toString() {
        return mode;
    }
}
