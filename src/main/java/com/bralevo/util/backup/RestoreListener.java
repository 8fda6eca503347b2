/*
 * Questions a restore asks when its native run reports a condition; true means go on or retry with
 * whatever the visitor now holds, and false declines.
 */
package com.bralevo.util.backup;

public interface RestoreListener {

    public boolean copyLogicalLog();

    public boolean getPathOfLogicalLog(RestoreVisitor visitor);

    public boolean getPathToCopyLogicalLog(RestoreVisitor visitor);

    /**
     * levelCount is 1 for the first extra level and rises by one per request.
     */
    public boolean mountNextDeviceForNextLevel(int levelCount, RestoreVisitor visitor);

    public boolean mountNextDevice(RestoreVisitor visitor);

    public boolean couldNotOpenDevice(RestoreVisitor visitor);

    public boolean mountNextLogDevice(RestoreVisitor visitor);

    /**
     * The answer is kept: false makes later next-level mount requests return null without calling
     * mountNextDeviceForNextLevel.
     */
    public boolean anotherLevelQuery();

    public boolean wrongFileFormat(RestoreVisitor visitor);

    public boolean wrongFileVolume(RestoreVisitor visitor);

    public boolean wrongFileLabel(RestoreVisitor visitor);

    public boolean wrongFileVersion(RestoreVisitor visitor);

    public boolean wrongByteOrdering(RestoreVisitor visitor);

    public boolean wrongFileBlock(RestoreVisitor visitor);

    public boolean wrongBackupDevice(RestoreVisitor visitor);

    public boolean wrongLogArchive(RestoreVisitor visitor);

    public boolean wrongLogArchiveSequenceNumber(RestoreVisitor visitor);

    public boolean logicalLogCopyAlreadyExists();

    public boolean backupNotLatest();

    public boolean restoreLevel2();

    public boolean dbModifiedAfterRestore();

    public boolean restorePreviousLevel();

}
