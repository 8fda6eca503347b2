package com.bralevo.util.backup;

/**
 * The StartRollforwardListener interface contains methods called by
 * the StartRollforward session.  The methods may be implemented to
 * control Bralevo's fault handling.
 *
 */
public interface StartRollforwardListener {
    /**
     * Called by the StartRollforward session when the target logical log
     * was not found.  This method is always called once from the
     * StartRollforward session and may be called once for each recovered
     * logical log if several logical logs were recovered.  Return value
     * controls the actions taken by Bralevo.  StartRollforward will be
     * terminated if this method returns false (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     *
     */
    public boolean couldNotFindLogicalLog(RollforwardVisitor visitor);

    /**
     * Called by the StartRollforward session when the device could not
     * be opened.
     * <p> Return value controls the actions taken by Bralevo.
     * The session will be terminated if this method returns false
     * (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     * <p> The implementation can modify the visitor file name or blocking
     * value before returning true.
     *
     */
    public boolean couldNotOpenDevice(RollforwardVisitor visitor);

    /**
     * Called by the StartRollforward session when a new device has been
     * mounted.
     * <p> Return value controls the actions taken by Bralevo.
     * The session will be terminated if this method returns false
     * (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     * <p> The implementation can modify the visitor file name or blocking
     * value before returning true.
     *
     */
    public boolean mountNextLogDevice(RollforwardVisitor visitor);

    /**
     * Called by the StartRollforward session when archiving has started.
     * <BR>
     * Return value controls the actions taken by Bralevo.
     * StartRollforward will be terminated if this method returns false
     * (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     */
    public boolean warnArchivingStarted();

    /**
     * Called by the StartRollforward session when archiving has aborted.
     * <p> Return value controls the actions taken by Bralevo.
     * The session will be terminated if this method returns false
     * (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     *
     */
    public boolean warnArchivingAborted();

    /**
     * Called by the StartRollforward session when logging has terminated
     * after the next checkpoint.
     * <p> Return value controls the actions taken by Bralevo.
     * The session will be terminated if this method returns false
     * (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     *
     */
    public boolean warnLoggingTerminated();

    /**
     * Called by the StartRollforward session when a backup is pending
     * but has not been started.
     * <p> Return value controls the actions taken by Bralevo.
     * The session will be terminated if this method returns false
     * (or throws a RuntimeException).
     * <p> Return true to allow Bralevo to continue.
     *
     */
    public boolean warnBackupPending();

}
