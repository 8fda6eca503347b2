// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.util.backup;

import com.bralevo.standin.Backups;

/**
 * Stand-in for the native method of DeviceList (the backup library, which can't be had): the
 * listing of the backups on a device, as DeviceList reads it.
 */
class DeviceListStandIn {

    static String runList(String[] keys, String[] values) {
        return Backups.list((String) Backups.options(keys, values).get(Options.DEVICE));
    }
}
