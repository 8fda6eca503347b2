/*
 * Starts rollforward archiving for a list of databases by flattening the options into parallel key
 * and value arrays and passing them, with the database names, to a native routine run inside the
 * constructor. A non-zero native result is raised as a VException. startrollforwardCallback maps a
 * status code to one listener method and, if the listener returns true, answers with the visitor's
 * current device settings.
 */
package com.bralevo.util.backup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class StartRollforward {

    private native int runStartRollforward(String[] keys, String[] values,
            String[] databases);

    private StartRollforwardListener listener;
    private Options options;
    private List databases;
    /**
     * Shared by every listener call and by the callback's reply, so changes a listener makes to it
     * are what the reply carries.
     */
    private RollforwardVisitor visitor = new RollforwardVisitor();
    private String filename = null;
    private String blocking = null;
    private String position = null;

    public StartRollforward(StartRollforwardListener theListener,
            Options theOptions, List theDatabases) {
        listener = theListener;
        options = theOptions;
        databases = theDatabases;
        try {
            options.getDevice();
            // Both arrays are sized by numberOfOptionsSet, so the loop below expects entries() to
            // yield exactly that many String pairs; more would overflow the arrays.
            String[] keys = new String[options.numberOfOptionsSet()];
            String[] values = new String[options.numberOfOptionsSet()];
            String[] dbs =
                    (String[])(databases.toArray(new String[databases.size()]));
            Map.Entry entry;
            Iterator iter = options.entries();
            int i = 0;
            while (iter.hasNext()) {
                entry = (Map.Entry)iter.next();
                keys[i] = (String)entry.getKey();
                // Incrementing i only after the value is stored keeps keys[i] and values[i]
                // paired.
                values[i++] = (String)entry.getValue();
            }
            // A non-zero result is thrown so that callers can detect a failed start.
            int error = runStartRollforward(keys, values, dbs);
            if (error != 0) {
                throw new com.bralevo.fund.VException(error);
            }
        } catch (RuntimeException e) {
            throw e;
        }
    } // StartRollforward()

    /**
     * Codes 12301, 12302 and 12514 pass the visitor to the listener; the other handled codes are
     * plain warnings.
     */
    private String[] startrollforwardCallback(int error) {
        boolean returnValue = false;
        switch(error) {
            case 12301 : returnValue = listener.mountNextLogDevice(visitor); break;
            case 12302 : returnValue = listener.couldNotOpenDevice(visitor); break;
            case 12507 : returnValue = listener.warnArchivingAborted(); break;
            case 12508 : returnValue = listener.warnLoggingTerminated(); break;
            case 12509 : returnValue = listener.warnBackupPending(); break;
            case 12510 : returnValue = listener.warnArchivingStarted(); break;
            case 12514 : returnValue = listener.couldNotFindLogicalLog(visitor); break;
            // Any unlisted code aborts with a RuntimeException whose message carries the code.
            default : throw new RuntimeException("Bralevo error : " + error);
        }
        if (returnValue) {
            // Five slots in fixed order: file name, null, blocking, position, null.
            return new String[] {visitor.getFileName(), null,
                visitor.getBlocking(), visitor.getPosition(), null};
        } else {
            // A false answer from the listener yields null rather than an array.
            return null;
        }

    } // startrollforwardCallback()
}
