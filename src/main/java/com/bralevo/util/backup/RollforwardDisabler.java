package com.bralevo.util.backup;

import java.util.List;

/**
 * Calls the native function that disables rollforward archiving.
 *
 */
class RollforwardDisabler {

    private native void runRollforwardDisabler(String[] databases);

    /**
     * All work happens in the constructor; the native call runs once per instance with every
     * listed database.
     */
    public RollforwardDisabler(List databaseList) {
        runRollforwardDisabler((String[])(databaseList.toArray(
                                new String[databaseList.size()])));
    }

}
