/*
 * Answers backup device errors; true makes Backup return the visitor's values for a retry.
 */
package com.bralevo.util.backup;

public interface BackupListener {
    public boolean mountNextDevice(BackupVisitor visitor);

    public boolean couldNotOpenDevice(BackupVisitor visitor);
}
