/*
 * Level names accepted in log strings and printed in log lines.
 */
package com.bralevo.connector.common;

public interface LogConstants
{
    public static final String OFF = "OFF";

    public static final String DEBUG = "DEBUG";

    public static final String VERBOSE = "VERBOSE";
}
