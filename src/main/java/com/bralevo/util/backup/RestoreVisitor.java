package com.bralevo.util.backup;

/**
 * Specialization of DeviceVisitor that exposes features specific to
 * devices opened for restores.
 *
 */
public class RestoreVisitor extends DeviceVisitor {
    String logFile;


    /**
     * Set the name of the backup file frag to restore from
     */
    public void setFileName(String name) {
        // A new backup fragment drops any logical log name set for the previous one, so a stale
        // log is never carried over.
        fileName = name;
        logFile = null;
    }

    /**
     * Set the filename of the logical log that is needed
     */
    public void setLogFile(String logicallog) {
        logFile = logicallog;
    }

    /**
     * Get the filename of the logical log that is needed
     */
    public String getLogFile() {
        return logFile;
    }
}
