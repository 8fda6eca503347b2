// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of StartRollforward (the backup library, which can't be had):
 * starts archiving the databases' commits (see com.bralevo.standin.Backups), telling the
 * listener through startrollforwardCallback.
 */
class StartRollforwardStandIn {

    static int runStartRollforward(StartRollforward self, String[] keys, String[] values, String[] dbs) {
        return Backups.startRollforward(self, keys, values, dbs);
    }
}
