package com.bralevo.event;

/**
 * <b>ExceptionListener</b> is implemented by the client if it wants to
 * be notified when an exception occurs.
 *
 */
public interface ExceptionListener {

    /**
     * Invoked when an exception occurs.
     *
     * @param e The exception that occurred.
     */
    public void exceptionOccurred(Throwable e);
}
