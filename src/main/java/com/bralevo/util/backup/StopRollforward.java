package com.bralevo.util.backup;

import java.util.List;

/**
 * Stops rollforward archiving.
 * <p> Archives the results of any remaining fragment periods, checkpoints
 * the database, stops logging, and writes the terminating record to the
 * log device.
 * <p> Performance:  StartRollforward and StopRollforward can be called
 * in succession.  StartRollforward forces a checkpoint and StopRollforward
 * immediately does a quiesce followed by another checkpoint.
 * Therefore, StopRollforward outputs very little. However, a slight delay
 * results because of the time required to wait for the quiesce followed by
 * the time needed for StopRollforward to force the checkpoint.
 * <p> Calling StopRollforward reduces the number of files to be mounted
 * at RollforwardDevice time.  To reduce the number of log rollovers,
 * tune database paramaters to decrease the number of recovery stops.
 * Recovery stops occur at each quiesce during the rollforward
 * process.  DisableRollforwardArchive does not archive the results of
 * the last partial fragment period.  If StopRollforward is not called,
 * all of the logical logs recovered by the next RollforwardDevice must
 * be mounted.
 *
 */
class StopRollforward {

    /**
     * The native call receives the database list as an array snapshot; later changes to the list
     * do not reach it.
     */
    private native int runStopRollforward(String[] databases);

    public StopRollforward(List theDatabases) {
        String[] dbs =
                (String[])(theDatabases.toArray(new String[theDatabases.size()]));
        // A non-zero result from the native stop is raised to the caller.
        int error = runStopRollforward(dbs);
        if (error != 0) {
            throw new com.bralevo.fund.VException(error);
        }
    }



}
