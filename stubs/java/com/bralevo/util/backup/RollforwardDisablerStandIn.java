// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of RollforwardDisabler (the backup library, which can't be
 * had): stops archiving without a terminating record.
 */
class RollforwardDisablerStandIn {

    static void runRollforwardDisabler(RollforwardDisabler self, String[] dbs) {
        Backups.stopRollforward(dbs, false);
    }
}
