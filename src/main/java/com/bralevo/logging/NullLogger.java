/*
 * Implements Log with empty bodies, so every message is dropped and every is-enabled check returns
 * false.
 */
package com.bralevo.logging;

/**
 * NullLogger: the logger used when logging is off; it drops every message.
 */
public class NullLogger implements Log {

    /**
     * The name is accepted and ignored, so this class can be built with the same constructor
     * argument as JDK14Logger.
     */
    public NullLogger(String name) {
    }

    public void debug(Object message) {
    }

    public void debug(Object message, Throwable t) {
    }

    public void error(Object message) {
    }

    public void error(Object message, Throwable t) {
    }

    public void fatal(Object message) {
    }

    public void fatal(Object message, Throwable t) {
    }

    public void info(Object message) {
    }

    public void info(Object message, Throwable t) {
    }

    public void trace(Object message) {
    }

    public void trace(Object message, Throwable t) {
    }

    public void warning(Object message) {
    }

    public void warning(Object message, Throwable t) {
    }

    /**
     * Returning false lets callers that guard with these checks skip building their messages at
     * all.
     */
    public boolean isDebug() {
        return false;
    }

    public boolean isError() {
        return false;
    }

    public boolean isFatal() {
        return false;
    }

    public boolean isInfo() {
        return false;
    }

    public boolean isTrace() {
        return false;
    }

    public boolean isWarning() {
        return false;
    }
}
