// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of ProgressStatus (the backup library, which can't be had): the
 * progress of the database's current or last backup (mode 1) or restore (mode 2).
 */
class ProgressStatusStandIn {

    static VBackupProgressStatus runGetProgressStatus(String db) {
        String[] p = Backups.progress(db);
        return new VBackupProgressStatus(Integer.parseInt(p[0]), Integer.parseInt(p[1]), p[2],
                Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]));
    }
}
