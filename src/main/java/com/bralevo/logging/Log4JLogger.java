/*
 * Adapts the Log interface to a log4j Logger: each message method converts its message with
 * String.valueOf and passes it, with any throwable, to Logger.log at the matching log4j level.
 * Each is-check asks Logger.isEnabledFor about that same level. The logger is looked up by name
 * once, in the constructor, and reused for every call.
 */
package com.bralevo.logging;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Log4JLogger
 */
public class Log4JLogger implements Log {
    /**
     * Set once in the constructor; log4j returns the same logger for the same name, so several
     * adapters built with one name share its level and appenders.
     */
    private Logger log;

    /**
     * Logger class
     *
     * @param name the name for the instance of the logger
     */
    public Log4JLogger(String name) {
        log = Logger.getLogger(name);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#debug(java.lang.Object)
     */
    public void debug(Object message) {
        // String.valueOf turns a null message into the text "null" rather than failing, and calls
        // toString on any other object right away, even when DEBUG is disabled.
        log.log(Level.DEBUG, String.valueOf(message));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#debug(java.lang.Object,java.lang.Throwable)
     */
    public void debug(Object message, Throwable t) {
        // The throwable goes to log4j unchanged, so appenders can print its stack trace.
        log.log(Level.DEBUG, String.valueOf(message), t);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#error(java.lang.Object)
     */
    public void error(Object message) {
        log.log(Level.ERROR, String.valueOf(message));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#error(java.lang.Object,java.lang.Throwable)
     */
    public void error(Object message, Throwable t) {
        log.log(Level.ERROR, String.valueOf(message), t);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#fatal(java.lang.Object)
     */
    public void fatal(Object message) {
        log.log(Level.FATAL, String.valueOf(message));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#fatal(java.lang.Object,java.lang.Throwable)
     */
    public void fatal(Object message, Throwable t) {
        log.log(Level.FATAL, String.valueOf(message), t);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#info(java.lang.Object)
     */
    public void info(Object message) {
        log.log(Level.INFO, String.valueOf(message));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#info(java.lang.Object,java.lang.Throwable)
     */
    public void info(Object message, Throwable t) {
        log.log(Level.INFO, String.valueOf(message), t);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#isDebug()
     */
    public boolean isDebug() {
        // isEnabledFor checks both the repository threshold and the logger's effective level, so
        // this can be false even when the logger's own level allows DEBUG.
        return log.isEnabledFor(Level.DEBUG);
    }

    /**
     * ERROR ranks above WARN in log4j, so this is true whenever isWarning is true.
     */
    public boolean isError() {
        return log.isEnabledFor(Level.ERROR);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#isFatal()
     */
    public boolean isFatal() {
        return log.isEnabledFor(Level.FATAL);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#isInfo()
     */
    public boolean isInfo() {
        return log.isEnabledFor(Level.INFO);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#isTrace()
     */
    public boolean isTrace() {
        // TRACE is the lowest level used here; when it is enabled, every other check in this class
        // also returns true.
        return log.isEnabledFor(Level.TRACE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#isWarning()
     */
    public boolean isWarning() {
        // The Log warning level maps to log4j WARN, which is the level the warning methods write
        // at.
        return log.isEnabledFor(Level.WARN);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#trace(java.lang.Object)
     */
    public void trace(Object message) {
        log.log(Level.TRACE, String.valueOf(message));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#trace(java.lang.Object,java.lang.Throwable)
     */
    public void trace(Object message, Throwable t) {
        log.log(Level.TRACE, String.valueOf(message), t);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#warning(java.lang.Object)
     */
    public void warning(Object message) {
        // Uses the same WARN mapping as isWarning, so isWarning tells in advance whether this call
        // produces output.
        log.log(Level.WARN, String.valueOf(message));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.bralevo.logging.Log#warning(java.lang.Object,java.lang.Throwable)
     */
    public void warning(Object message, Throwable t) {
        log.log(Level.WARN, String.valueOf(message), t);
    }
}
