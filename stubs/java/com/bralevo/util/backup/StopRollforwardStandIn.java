// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of StopRollforward (the backup library, which can't be had):
 * stops archiving, writing the terminating record to the log device.
 */
class StopRollforwardStandIn {

    static int runStopRollforward(StopRollforward self, String[] dbs) {
        return Backups.stopRollforward(dbs, true);
    }
}
