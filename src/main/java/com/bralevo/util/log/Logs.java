/*
 * Static factory that builds a new LogInfo per call from the database name, log type and
 * connection properties; no session is opened here.
 */
package com.bralevo.util.log;

import java.util.Properties;

/**
 *  Static methodes to access logfiles
 **/

public class Logs {

    public static LogInfo getLog(String database,
                                 com.bralevo.util.log.LogType type,
                                 Properties connectionProps) {
        return new LogInfo(database, type, connectionProps);
    }
}
