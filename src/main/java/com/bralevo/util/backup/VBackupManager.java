package com.bralevo.util.backup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Contains methods to control the Bralevo engine backup functions.
 *
 */
public class VBackupManager {

    static {
        // The property picks the native library variant; any value other than "1p", including an
        // unset property, loads the "fe" library.
        String libMode = System.getProperty("bralevo.native.library",
                            "2p");
        if (libMode.equalsIgnoreCase("1p")) {
            System.loadLibrary ("jvivbackup80");
        } else {
            System.loadLibrary ("jvivbackup80fe");
        }
        // Runs once per class load, after the library is loaded, since initBralevo is native and
        // needs it.
        initBralevo();
    } // static()

    static native void initBralevo();


    /**
     * Every operation below passes this one list, so all of them act on the same set of databases.
     */
    private List databases = new ArrayList();

    public VBackupManager() {
    }

    public VBackupManager(String database) {
        databases.add(database);
    }

    public VBackupManager(Collection databaseList) {
        databases.addAll(databaseList);
    }

    /**
     * Performs the backup as specified in options.  The BackupListener
     * gives call-backs for fault situations such as an insufficient
     * number of mount points.
     *
     */
    public void backup(BackupListener listener, Options options) {
        new Backup(listener, options, databases);
    }

    /**
     * Perform the restore as specified in options.  The RestoreListener
     * gives call-backs for fault situations such as an insufficient
     * number of mount points.
     *
     */
    public void restore(RestoreListener listener, Options options) {
        new Restore(listener, options, databases);
    }

    /**
     * Enables rollforward archiving.  The StartRollforwardListener
     * gives call-backs for fault situations.
     *
     */
    public void startRollforwardArchiving(StartRollforwardListener listener,
            Options options) {
        new StartRollforward(listener, options, databases);
    }

    /**
     * Stops rollforward archiving. Archives the results of any remaining
     * fragment periods, checkpoints the database, stops logging, and writes
     * the terminating record to the log device.
     *
     */
    public void stopRollforwardArchiving() {
        new StopRollforward(databases);
    }

    /**
     * Disables rollforward archiving for the databases.
     *
     */
    public void DisableRollforwardArchiving() {
        new RollforwardDisabler(databases);
    }

    /**
     * Generate information about the previous backup operations.
     *
     */
    public Iterator getBackupInformation() {
        return DatabaseBackupInfo.getInfo(databases);
    }

    /**
     * Return the backups on a device.
     *
     */
    public DeviceInformation getListOfBackups(String deviceName) {
        return DeviceList.getDeviceInformation(deviceName);
    }

    /**
     * Return progress information pertaining to the currently encountered
     * fragment.
     *
     */
    public VBackupProgressStatus getVBackupProgressStatus() {
        // Only the first database is queried; an empty list throws IndexOutOfBoundsException.
        return ProgressStatus.getProgressStatus((String)databases.get(0));
    }

    /**
     * Add a database to the list of databases which will be used by the
     * backup, restore and rollforward operations.
     *
     */
    public void addDatabase(String database) {
        databases.add(database);
    }

    public Iterator getDatabases() {
        return databases.iterator();
    }

    public boolean containsDatabase(String database) {
        return databases.contains(database);
    }

    public boolean removeDatabase(String database) {
        // Removes only the first matching entry; duplicates added earlier stay in the list.
        return databases.remove(database);
    }
}
