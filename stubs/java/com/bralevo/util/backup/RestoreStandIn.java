// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of Restore (the backup library, which can't be had): restores
 * the databases from a device of the stand-in, and rolls them forward (see
 * com.bralevo.standin.Backups), asking the listener through restoreCallback.
 */
class RestoreStandIn {

    static int runRestore(Restore self, String[] keys, String[] values, String[] dbs) {
        return Backups.restore(self, keys, values, dbs);
    }
}
