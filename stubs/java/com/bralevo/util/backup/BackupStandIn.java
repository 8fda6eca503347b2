// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of Backup (the backup library, which can't be had): backs the
 * databases up to a device of the stand-in (see com.bralevo.standin.Backups), asking the
 * listener through backupCallback.
 */
class BackupStandIn {

    static int runBackup(Backup self, String[] keys, String[] values, String[] dbs) {
        return Backups.backup(self, keys, values, dbs);
    }
}
