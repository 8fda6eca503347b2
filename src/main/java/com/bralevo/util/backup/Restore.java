/*
 * Runs a native restore of the listed databases and turns its error callbacks into listener
 * questions. The constructor flattens the options into parallel arrays, calls runRestore and
 * throws VException on a non-zero code. restoreCallback maps each known code to one listener
 * method and, on a yes, returns the shared visitor's values for a retry.
 */
package com.bralevo.util.backup;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Restore {
    private RestoreListener listener;
    private Options options;
    private List databases;
    /**
     * One visitor serves every callback of this restore, so values a listener set earlier are
     * still returned by later yes answers, including answers from listener methods that take no
     * visitor.
     */
    private RestoreVisitor visitor = new RestoreVisitor();
    private String filename = null;
    private String blocking = null;
    private String position = null;
    /**
     * Counts extra levels requested through code 12476; it starts at 0, so the first such request
     * reports level 1.
     */
    private int currentLevel = 0;
    /**
     * Holds the last answer of anotherLevelQuery; until that is asked it is true, so code 12476
     * goes straight to the listener.
     */
    private boolean restoreAnotherLevel = true;
    private boolean useDefaultBackupLocation = true;


    /**
     * Returns 0 on success, otherwise the error code the constructor raises as VException.
     */
    private native int runRestore(String[] keys, String[] values, String[] dbs);

    public Restore(RestoreListener theListener, Options theOptions, List theDatabases) {
        listener = theListener;
        options = theOptions;
        databases = theDatabases;
        options.getDevice(); // this will throw an exception if NO device is specified.
        // create a string array of options
        String[] keys = new String[options.numberOfOptionsSet()];  // Determined by numberOfOptionsSet()
        String[] values = new String[options.numberOfOptionsSet()];
        String[] dbs = (String[]) databases.toArray(new String[databases.size()]);
        Iterator iter = options.entries();
        int i = 0;
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            keys[i] = (String) entry.getKey();
            values[i++] = (String) entry.getValue();
        }

        // A non-zero code here is thrown to the caller.
        int error = runRestore(keys, values, dbs);
        if (error != 0) {
            throw new com.bralevo.fund.VException(error);
        }
    }

    /**
     * Returns {file name, capacity, blocking, position, log file}, the same layout as the backup
     * callback, or null when the listener declines or a level request is skipped.
     */
    private String[] restoreCallback(int error) {
        boolean returnValue = false;
        switch (error) {
            case 12302: {
                returnValue = listener.couldNotOpenDevice(visitor);
                break;
            }
            case 12303: {
                returnValue = listener.wrongFileFormat(visitor);
                break;
            }
            case 12304: {
                returnValue = listener.wrongFileVolume(visitor);
                break;
            }
            case 12305: {
                returnValue = listener.wrongFileLabel(visitor);
                break;
            }
            case 12327: {
                returnValue = listener.wrongFileBlock(visitor);
                break;
            }
            case 12346: {
                returnValue = listener.wrongFileVersion(visitor);
                break;
            }
            case 12347: {
                returnValue = listener.wrongByteOrdering(visitor);
                break;
            }
            case 12353: {
                returnValue = listener.mountNextDevice(visitor);
                break;
            }
            case 12354: {
                returnValue = listener.wrongBackupDevice(visitor);
                break;
            }
            case 12359: {
                returnValue = listener.restorePreviousLevel();
                break;
            }
            case 12360: {
                returnValue = listener.backupNotLatest();
                break;
            }
            case 12361: {
                returnValue = listener.restoreLevel2();
                break;
            }
            case 12362: {
                returnValue = listener.dbModifiedAfterRestore();
                break;
            }
            case 12472: {
                // The chained assignment both answers this callback and records the choice that
                // gates code 12476.
                returnValue = restoreAnotherLevel = listener.anotherLevelQuery();
                break;
            }
            case 12476: {
                // With another level declined, returnValue stays false and the method returns null
                // without asking the listener or advancing currentLevel.
                if (restoreAnotherLevel) {
                    currentLevel++;
                    returnValue = listener.mountNextDeviceForNextLevel(currentLevel, visitor);
                }
                break;
            }
            case 12504: {
                returnValue = listener.wrongLogArchiveSequenceNumber(visitor);
                break;
            }
            case 12505: {
                returnValue = listener.wrongLogArchive(visitor);
                break;
            }
            case 12506: {
                returnValue = listener.mountNextLogDevice(visitor);
                break;
            }
            case 12511: {
                returnValue = listener.copyLogicalLog();
                break;
            }
            case 12512: {
                returnValue = listener.getPathOfLogicalLog(visitor);
                break;
            }
            case 12513: {
                returnValue = listener.getPathToCopyLogicalLog(visitor);
                break;
            }
            case 12515: {
                returnValue = listener.logicalLogCopyAlreadyExists();
                break;
            }
            // Codes without a listener question throw rather than return null.
            default:
                throw new RuntimeException("Bralevo error : " + error);
        }

        if (returnValue) {
            String[] array = new String[5];
            array[0] = visitor.getFileName();
            // Restore never asks for a capacity, so slot 1 is always null here.
            array[1] = null;// a Capacity
            array[2] = visitor.getBlocking();
            array[3] = visitor.getPosition();
            array[4] = visitor.getLogFile();    // a LogFile
            return array;
        }
        return null;
    }
}
