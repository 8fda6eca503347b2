package com.bralevo.util.backup;

import java.util.Iterator;
import java.util.List;

/**
 * DeviceInformation is used to view the information on the device.
 */
public class DeviceInformation {

    private String comment;
    private int position;
    private int level;
    private List databases;
    private int volume;
    private String blocking;

    /**
     * Values come from one "position" line of a device listing. dbs holds the names split on ", ".
     */
    public DeviceInformation(String com, int pos, int lev, List dbs, int vol, String block) {
        comment = com;
        position = pos;
        level = lev;
        databases = dbs;
        volume = vol;
        blocking = block;
    }

    /**
     * Returns the comment that was associated with this backup.
     *
     * @return the comment that was associated with this backup.
     */
    public String getBackupComment() {
        return comment;
    }

    /**
     * Returns the position of where this backup can be found on the tape.
     *
     * @return the position of where this backup can be found on the tape.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns the volume number for the first volume of this backup. Note that most tapes contain only one volume.
     *
     * @return the volume number for the first volume of this backup. Note that most tapes contain only one volume.
     */
    public int getVolume() {
        return volume;
    }

    /**
     * Returns the name of a database that is included in this backup.
     *
     * @return an Iterator object that contains the names of all the database included in this backup. Note that at least one, and there may be more.
     */
    public Iterator getDatabases() {
        // This iterates over the list passed to the constructor. There is no copy, so later
        // changes to that list show through.
        return databases.iterator();
    }

    /**
     * Returns the backup level for this backup.
     *
     * @return the backup level for this backup.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns the blocking factor that was used to write this backup.
     *
     * @return the blocking factor that was used to write this backup.
     */
    public String getBlockingFactor() {
        return blocking;
    }
}
