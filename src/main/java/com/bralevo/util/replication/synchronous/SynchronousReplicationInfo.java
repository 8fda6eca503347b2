/*
 * Holds a read-only snapshot of synchronous replication for one database: its name, the name of
 * the replication database, the current SynchronousReplicationState and whether polling is
 * enabled. All four values are set once in the constructor and only read afterwards, and toString
 * joins them into one line for display.
 */
package com.bralevo.util.replication.synchronous;

/**
 * SynchronousReplicationInfo provides the synchronous replication information for a database
 */
public class SynchronousReplicationInfo {
    private String databaseName;
    private String replicationDatabaseName;
    private SynchronousReplicationState state;
    private boolean pollingEnabled;

    /**
     * Arguments are stored as given without checks, so a null name or state comes back as null
     * from the matching getter.
     */
    public SynchronousReplicationInfo(String db,
                                      String replicatedDB,
                                      SynchronousReplicationState state,
                                      boolean polling) {
        databaseName = db;
        replicationDatabaseName = replicatedDB;
        this.state = state;
        pollingEnabled = polling;
    }

    /**
     * Name of the database
     */
    public String getDatabaseName() {
        return databaseName;
    }

    /**
     * Name of the replication database
     */
    public String getReplicationDatabaseName() {
        return replicationDatabaseName;
    }

    /**
     * State of replication
     */
    public SynchronousReplicationState getState() {
        return state;
    }

    /**
     * Indicates whether polling is enabled
     */
    public boolean isPollingEnabled() {
        return pollingEnabled;
    }

    public String toString() {
        // The state is printed through its own toString, which gives its text, such as RUNNING.
        return "SynchronousReplicationInfo[" +
                "databaseName = " + databaseName + " , " +
                "replicationDatabaseName = " + replicationDatabaseName + " , " +
                "state = " + state + " , " +
                "pollingEnabled = " + pollingEnabled + " " +
                "]";
    }
}
