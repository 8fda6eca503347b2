// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.log;

import com.bralevo.standin.DbLog;
import com.bralevo.standin.Store;

/**
 * Stand-in for the native method of LogInfo (the database server's log reader, which can't be
 * had): reads the stand-in's database log, a line for each administrative event and each
 * commit (see com.bralevo.standin.DbLog).
 */
class LogInfoStandIn {

    static void initBralevo() {
    }

    /** Lines of the database log (source 1, the only log the stand-in keeps) within count bytes from the offset. */
    static LogEntries getLogfileInfo(String db, int source, long offset, boolean forward, boolean readBytes, long count) {
        if (source != 1)
            throw Store.error(7010, "the stand-in keeps only the database log");
        Object[] r = DbLog.read(db, offset, forward, count);
        String[] lines = (String[]) r[0];
        return new LogEntries(lines, lines.length, ((Long) r[1]).longValue(), ((Long) r[2]).longValue(), ((Long) r[3]).longValue());
    }
}
