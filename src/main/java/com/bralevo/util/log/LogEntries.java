/*
 * Holds one read from a log: the entries as strings plus the byte offset, byte count and total log
 * size, which LogInfo.getEntries copies into its own state.
 */
package com.bralevo.util.log;

/**
 * This contains the log entries read from a logfile for a given offset.
 *
 */
class LogEntries {
    private String[] stringEntries;
    private long byteOffset;
    private long byteCount;
    private long logSize;

    /**
     * Leaves the entry array null and all counts zero.
     */
    public LogEntries() {}

    public LogEntries(String[] dataReadArray, long entriesRead,
            long logByteOffset, long logByteCount, long logFileSize) {
        byteOffset = logByteOffset;
        byteCount = logByteCount;
        logSize = logFileSize;
        stringEntries = dataReadArray;
    } // LogEntries()

    public long getByteOffset() {
        return byteOffset;
    }

    public long getByteCount() {
        return byteCount;
    }

    public long getLogSize() {
        return logSize;
    }

    public String[] getStringEntries() {
        return stringEntries;
    }

}
