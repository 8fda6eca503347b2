/*
 * Declares the logging calls the rest of the program uses. Each of six levels has a message call,
 * a message-with-throwable call and an is-enabled check, which callers use to skip building costly
 * messages.
 */
package com.bralevo.logging;

/**
 * Log: the logging interface that LogFactory hands out.
 */
public interface Log {

    void debug(Object message);

    void debug(Object message, Throwable t);

    void error(Object message);

    void error(Object message, Throwable t);

    void fatal(Object message);

    void fatal(Object message, Throwable t);

    void info(Object message);

    void info(Object message, Throwable t);

    void trace(Object message);

    void trace(Object message, Throwable t);

    void warning(Object message);

    void warning(Object message, Throwable t);

    boolean isDebug();

    boolean isError();

    boolean isFatal();

    boolean isInfo();

    boolean isTrace();

    boolean isWarning();
}
