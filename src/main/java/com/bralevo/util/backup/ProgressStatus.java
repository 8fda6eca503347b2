package com.bralevo.util.backup;

/**
 * Thin wrapper around the native progress query for one database.
 */
class ProgressStatus{
    /**
     * This gets the progress status of the backup or restore operation running on the given database
     * using a Bralevo transaction method.
     * @param dbs A String that contains the database name.
     * @return A VBackupProgressStatus object that is used to access the various attributes of the operation thats in progress.
     */
    static native VBackupProgressStatus runGetProgressStatus(String dbs);

    /**
     * Nothing in this class reads or writes this field.
     */
    VBackupProgressStatus status;

    public static VBackupProgressStatus getProgressStatus(String dbName){
        // this is a native call
        return runGetProgressStatus(dbName);

    }
}
