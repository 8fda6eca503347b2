/*
 * Adapts the Log interface to java.util.logging: each call turns the message into a string and
 * passes it, with any throwable, to one named Logger. Levels map as debug to FINE, trace to
 * FINEST, info to INFO, warning to WARNING, and both error and fatal to SEVERE. The is* checks ask
 * the same Logger whether that level is loggable.
 */
package com.bralevo.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDK14Logger: a Log over java.util.logging.
 */
public class JDK14Logger implements Log {

    /**
     * Set once in the constructor. Logger.getLogger returns the logger registered under that name,
     * so instances built with the same name write to the same logger.
     */
    private Logger log;

    /**
     * Logger class
     *
     * @param name the name for the instance of the logger
     */
    public JDK14Logger(String name) {
        log = Logger.getLogger(name);
    }

    public void debug(Object message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        log.log(Level.FINE, String.valueOf(message));
    }

    public void debug(Object message, Throwable t) {
        log.log(Level.FINE, String.valueOf(message), t);
    }

    public void error(Object message) {
        log.log(Level.SEVERE, String.valueOf(message));
    }

    public void error(Object message, Throwable t) {
        log.log(Level.SEVERE, String.valueOf(message), t);
    }

    public void fatal(Object message) {
        log.log(Level.SEVERE, String.valueOf(message));
    }

    public void fatal(Object message, Throwable t) {
        log.log(Level.SEVERE, String.valueOf(message), t);
    }

    public void info(Object message) {
        log.log(Level.INFO, String.valueOf(message));
    }

    public void info(Object message, Throwable t) {
        log.log(Level.INFO, String.valueOf(message), t);
    }

    public void trace(Object message) {
        log.log(Level.FINEST, String.valueOf(message));
    }

    public void trace(Object message, Throwable t) {
        log.log(Level.FINEST, String.valueOf(message), t);
    }

    public void warning(Object message) {
        log.log(Level.WARNING, String.valueOf(message));
    }

    public void warning(Object message, Throwable t) {
        log.log(Level.WARNING, String.valueOf(message), t);
    }

    public boolean isDebug() {
        return log.isLoggable(Level.FINE);
    }

    public boolean isError() {
        return log.isLoggable(Level.SEVERE);
    }

    /**
     * Always agrees with isError, since both test SEVERE.
     */
    public boolean isFatal() {
        return log.isLoggable(Level.SEVERE);
    }

    public boolean isInfo() {
        return log.isLoggable(Level.INFO);
    }

    public boolean isTrace() {
        return log.isLoggable(Level.FINEST);
    }

    public boolean isWarning() {
        return log.isLoggable(Level.WARNING);
    }
}
