// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

/**
 * Stand-in for the native methods of VBackupManager (the backup library "jvivbackup80fe", which
 * can't be had): its initialisation. The work is in the stand-ins of Backup, Restore,
 * StartRollforward, StopRollforward, RollforwardDisabler, DatabaseBackupInfo, DeviceList and
 * ProgressStatus, over com.bralevo.standin.Backups.
 */
class VBackupManagerStandIn {

    static void initBralevo() {
    }
}
