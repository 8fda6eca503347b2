package com.bralevo.util.backup;

import com.bralevo.fund.VException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs a native backup as soon as it is constructed. While the backup runs, the native side calls
 * backupCallback to ask the listener how to recover from device errors.
 */
class Backup {
    private BackupListener listener;
    private Options options;
    private List databases;
    private BackupVisitor visitor = new BackupVisitor();

    /**
     * @param keys   An array of Strings that are the keys of options ( -blocking, -capacity, -comment, -level, -rollforward )
     * @param values An array of Strings that contains the values corresponding to those keys.
     * @param dbs    An array of Strings that contains the database names.
     * @return The return value is an error code indicating success (0) or a transaction engine system error.
     */
    private native int runBackup(String[] keys, String[] values, String[] dbs);

    /**
     * This is a constructor of the Backup class...
     *
     * @param theListener   is a callback object that can be interrogated.
     * @param theOptions    an Options object that holds all the options like -comment, -level etc.
     * @param theDatabases  the names of the databases to back up.
     * @exception VException
     */
    public Backup(BackupListener theListener, Options theOptions, List theDatabases) {
        // Stays 0 unless runBackup reports a transaction engine error.
        int error = 0;
        listener = theListener;
        options = theOptions;
        databases = theDatabases;
        try {
            // Must run before the option arrays are sized. If DEVICE is unset and TAPE supplies a
            // value, this call stores DEVICE, and numberOfOptionsSet() then counts it.
            options.getDevice(); // Throws if no device is set and none can be taken from the TAPE variable.
            // create a string array of options
            String[] keys = new String[options.numberOfOptionsSet()];  // Determined by numberOfOptionsSet()
            String[] values = new String[options.numberOfOptionsSet()];
            // The list must contain only Strings, or toArray throws ArrayStoreException.
            String[] dbs = (String[]) databases.toArray(new String[databases.size()]);
            Iterator iter = options.entries();
            int i = 0;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                keys[i] = (String) entry.getKey();
                values[i++] = (String) entry.getValue();
            }
            // Blocks until the native backup finishes. backupCallback may be invoked on this
            // object during the call.
            error = runBackup(keys, values, dbs);
        } catch (RuntimeException e) {
            throw e;
        }
        // Any non-zero code is raised as a VException carrying that code. Zero means success.
        if (error != 0)
            throw new com.bralevo.fund.VException(error);
    }

    /**
     * Called back by the native backup when the given Bralevo error occurs; asks the listener how to go on.
     *
     * @param error The bralevo error code that 'requested' the call back.
     * @return The file name, capacity, blocking, position and log file to retry with, or null if the listener declined.
     */
    private String[] backupCallback(int error) {
        // Only the two codes below are handled. Any other code raises an exception back into the
        // native caller.
        boolean returnValue = false;
        switch (error) {
            case 12302: {
                returnValue = listener.couldNotOpenDevice(visitor);
                break;
            }
            case 12352: {
                returnValue = listener.mountNextDevice(visitor);
                break;
            }
            default:
                // This exception propagates through the native call into the constructor.
                throw new RuntimeException("Bralevo error : " + error);
        }

        // A true from the listener means it filled the visitor. The five slots are file name,
        // capacity, blocking, position and log file, in that fixed order.
        if (returnValue) {
            String[] array = new String[5];
            array[0] = visitor.getFileName();
            array[1] = visitor.getCapacity();
            array[2] = visitor.getBlocking();
            array[3] = visitor.getPosition();
            // Backup has no log file to report, so this slot is always null.
            array[4] = null;    // a LogFile
            return array;
        }
        return null;
    }
}
