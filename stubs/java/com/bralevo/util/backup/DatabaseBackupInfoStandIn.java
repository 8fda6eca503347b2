// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of DatabaseBackupInfo (the backup library, which can't be had):
 * the text of each database's backups and archiving, as DatabaseBackupInfo reads it.
 */
class DatabaseBackupInfoStandIn {

    static String runInfo(String[] dbs) {
        return Backups.info(dbs);
    }
}
