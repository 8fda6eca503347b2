package com.bralevo.util.log;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.VException;

import java.util.Properties;

/**
 * This class holds information about a logfile.  It can be used to access
 * both committed and uncommitted logfiles.  However it is important to note
 * that they can't be concurrently be accessed.
 *
 */
public class LogInfo {
    public final static long END = Long.MAX_VALUE;
    public final static long BEGIN = 0;

    private static final int O_DB_LOGFILE = 1;
    private static final int O_OFFSET_EOF = -1;

    static
    native void initBralevo();

    private String databaseName;
    private Properties props;
    private LogType type;
    private long offset = BEGIN;
    private long byteCount = 0;
    private long size = 0;

    static
    native LogEntries getLogfileInfo(String databaseName, int sourceID,
            long offset, boolean forward, boolean readBytes, long count);


    /*
     * Get the log entries from the native function, opening a session
     * if the current thread has none.
     * An offset of END reads backwards from the end of the log.
     * If forward true then will read forwards from offset
     * If forward false then will read backwards from offset
     */
    String[] getEntries(boolean forward, boolean readBytes, long count) {
        long newOffset = offset;
        // END is mapped to the native end-of-file marker and always forces a backward read,
        // whatever the caller asked for.
        if (offset == END) {
            newOffset = O_OFFSET_EOF;
            forward = false;
        }

        int sourceID = 0;
        if (type == LogType.DATABASE_LOG) {
            sourceID = O_DB_LOGFILE;
        }


        if (props == null) {
            props = new Properties();
        }

        FundSession session = null;

        // This overwrites any "database" key in the caller's properties object, because the same
        // object is kept and changed.
        props.put("database", databaseName);

        LogEntries entries;

        try {
            // A session is opened only when the thread has none, and only one opened here is ended
            // in the finally block.
            if (FundSession.sessionOfCurrentThread() == null) {
                session = new FundSession(props);
            }

            entries = getLogfileInfo(databaseName, sourceID, newOffset,
                                        forward, readBytes, count);
        } finally {
            if (session != null && session.isActive()) {
                try {
                    session.setSession();
                    session.endSession();
                } catch (VException e) {
                    try {
                        // If the normal end fails, this retries with a flag value; a second
                        // failure is rethrown.
                        session.endSession(2048);
                    } catch (VException ee) {
                        throw ee;
                    }
                }
            }
        }

        // The stored offset moves to the position the native read reports, so repeated reads
        // continue from there.
        offset = entries.getByteOffset();
        byteCount = entries.getByteCount();
        size = entries.getLogSize();

        return entries.getStringEntries();
    }

    public LogInfo(String databaseName, LogType type,  Properties props) {
        this.databaseName = databaseName;
        this.props = props;
        this.type = type;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getSize() {
        // A size of zero means not yet read; this reads with count 0 from the current offset only
        // to learn the size.
        if (size == 0) {
            getEntries(true, true, BEGIN);
        }
        return size;
    }

    public long getByteCount() {
        return byteCount;
    }


    public String[] readBytes(long offset, long count) {
        setOffset(offset);
        // Reading from END goes backwards; any other offset reads forwards.
        boolean forward = offset == END ? false : true;

        return getEntries(forward, true, count);
    }

    public String[] readBytes(long count) {
        return readBytes(offset, count);
    }


}
