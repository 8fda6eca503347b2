/*
 * Carries the descriptive values of one database, all fixed by the constructor and read back
 * through getters. Type, mode and state are this package's label classes, and the replication
 * details come from a separate package.
 */
package com.bralevo.util.database;

import com.bralevo.util.replication.synchronous.SynchronousReplicationInfo;

import java.util.Date;

/**
 * Basic information about a database.
 *
 */
public class DatabaseInfo {
    private int id;
    private String name;
    private String owner;
    /**
     * The constructor keeps the caller's Date reference and the getter hands back that same
     * reference, so a change to it by either side is seen by the other.
     */
    private Date creationDate;
    private String version;
    private DatabaseType type;
    private DatabaseMode mode;
    private DatabaseState state;
    private SynchronousReplicationInfo syncRepInfo;

    public DatabaseInfo(int id, String name, String owner, Date creationDate,
            String version, DatabaseType type, DatabaseMode mode,
            DatabaseState state, SynchronousReplicationInfo syncRepInfo) {
        this.id = id;
        this.name = name;
        this.owner = owner;
        this.creationDate = creationDate;
        this.version = version;
        this.type = type;
        this.mode = mode;
        this.state = state;
        this.syncRepInfo = syncRepInfo;
    } // DatabaseInfo()

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOwner() {
        return owner;
    }

    public String getVersion() {
        return version;
    }

    public DatabaseType getType() {
        return type;
    }

    public DatabaseMode getMode() {
        return mode;
    }

    public DatabaseState getState() {
        return state;
    }

    /**
     * Returns the creationDate field despite the different name.
     */
    public Date getCreationTime() {
        return creationDate;
    }

    public SynchronousReplicationInfo getSynchronousReplicationInfo() {
        return syncRepInfo;
    }

    /**
     * Leaves out the replication details; type, mode and state print as their labels, and a null
     * field prints as "null" through string concatenation.
     */
    public String toString() {
        return "DatabaseInfo[" +
            "id = " + id +
            " , name = " + name +
            " , owner = " + owner +
            " , creationDate = " + creationDate +
            " , version = " + version +
            " , type = " + type +
            " , mode = " + mode +
            " , state = " + state +
            " ]";
    }

}// DatabaseInfo
