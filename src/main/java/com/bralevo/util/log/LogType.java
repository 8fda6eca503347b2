package com.bralevo.util.log;

/**
 * This class represents all possible logfile types.
 */
public class LogType {
    private final String name;

    public final static LogType DATABASE_LOG = new LogType("DATABASE_LOG");


    /**
     * The public constructor allows types other than DATABASE_LOG; getEntries treats any other
     * type as source 0.
     */
    public LogType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}// LogType
