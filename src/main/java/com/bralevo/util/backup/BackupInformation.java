package com.bralevo.util.backup;

import java.util.Date;

/**
 * The BackupInformation class provide read-only access to the information associated with each database's backups.
 */
public class BackupInformation {

    /**
     * Read-only snapshot built by DatabaseBackupInfo from parsed text. The defaults shown apply
     * only before the constructor assigns its arguments.
     */
    private String database; // makes it possible to tell which backup information is for which database
    private boolean rollforwardArchivingOn = false;
    private boolean currentlyArchiving = false;
    private int nextArchiveFile = 1;
    private int connectionId = 0;
    /**
     * Indexed by backup level. It is null when no level lines were parsed, and in that case
     * getBackupLevels returns 0.
     */
    private Date lastBackup[] = null;
    private String backupComment[] = null;

    BackupInformation(String db, boolean rollforward, boolean archiving, int archiveFile, int connId, Date[] backupDates, String[] backupComments) {
        database = db;
        rollforwardArchivingOn = rollforward;
        currentlyArchiving = archiving;
        nextArchiveFile = archiveFile;
        connectionId = connId;
        lastBackup = backupDates;
        backupComment = backupComments;
    }

    /**
     * Returns The identifier of the database that this info is for.
     */
    public String getDatabase() {
        return database;
    }

    /**
     * Returns whether roll-forward has been turned on.
     *
     * @return true if roll-forward has been turned on.
     */
    public boolean isRollforwardArchivingOn() {
        return rollforwardArchivingOn;
    }

    /**
     * Returns whether the log files for this database are being archived.
     *
     * @return return true if the log files for this database are being archived.
     */
    public boolean isCurrentlyArchiving() {
        return currentlyArchiving;
    }

    /**
     * Returns the file number of the next log file to be copied by the log archiver.
     *
     * @return the file number of the next log file to be copied by the log archiver.
     */
    public int getNextArchiveFile() {
        return nextArchiveFile;
    }

    /**
     * Returns the connection-ID of the process that is currently archiving log files.
     *
     * @return the connection-ID of the process that is currently archiving log files.
     */
    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Returns date that a backup was last done at a particular level.
     *
     * @param level The backup level for which information should be returned.
     * @return date that a backup was last done at a particular level.
     */
    public Date getBackupDate(int level) {
        // The level must lie in 0 to getBackupLevels()-1. An out-of-range level throws
        // ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
        return lastBackup[level];
    }

    /**
     * Returns the backup comment for a particular level.
     *
     * @param level The backup level for which information should be returned.
     * @return the backup comment for a particular level.
     */
    public String getBackupComment(int level) {
        return backupComment[level];
    }

    /**
     * Returns the number of backup levels have been performed
     *
     * @return number of backup levels have been performed, 0 if none
     */
    public int getBackupLevels() {
        // A null lastBackup means no levels were recorded. That case is reported as 0 rather than
        // thrown.
        try {
            return lastBackup.length;
        } catch (NullPointerException e) {
            return 0;
        }
    }

}
