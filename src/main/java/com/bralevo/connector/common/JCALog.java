/*
 * Holds process-wide logging settings and writes level-filtered lines. setLogString parses
 * MODULE=LEVEL pairs into modsToLevels, keeps the highest level seen per module, and rebuilds the
 * summary that getLogString returns. debug and verbose pass through log, which looks up the
 * caller's module and prints only when that module's level is at least the message's level. When
 * the module is null or unknown, log uses the LOGLEVEL entry instead. Lines go to the writer from
 * setLogWriter or setLogFileName, or to standard output when no writer is set or console.logging
 * is present.
 */
package com.bralevo.connector.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * JCALog class is responsible for logging debug and verbose messages.
 */

public class JCALog
{

    private static final String DEF_LOG_STRING = "LOGLEVEL="
                                                    + LogConstants.OFF;

    /**
     * Key for the default level, used by log when the module name is null or not in modsToLevels.
     */
    private static final String DEF_LOOKUP_NAME = "LOGLEVEL";

    /**
     * Larger values let more through: OFF 0 prints nothing, VERBOSE 1 prints verbose lines, DEBUG
     * 2 prints both.
     */
    private static final int OFF_LEVEL = 0;

    private static final int VERBOSE_LEVEL = 1;

    private static final int DEBUG_LEVEL = 2;

    private static PrintWriter out = null;

    /**
     * Read once at class load; if the property has any value, every line goes to standard output
     * even when a writer is set.
     */
    private static String consoleOutput = null;

    private static String JCALogString;

    private static String logFileName;

    private static Map map;

    /**
     * Maps module name to numeric level; it always holds LOGLEVEL, and entries are only added or
     * raised, never removed or lowered.
     */
    private static Map modsToLevels;

    static
    {
        map = new Hashtable();
        map.put(LogConstants.OFF, new Integer(OFF_LEVEL));
        map.put(LogConstants.DEBUG, new Integer(DEBUG_LEVEL));
        map.put(LogConstants.VERBOSE, new Integer(VERBOSE_LEVEL));
        JCALogString = DEF_LOG_STRING;
        modsToLevels = new Hashtable();
        modsToLevels.put(new String(DEF_LOOKUP_NAME), new Integer(OFF_LEVEL));
        consoleOutput = System.getProperty("console.logging");
    }

    /**
     * Method to set a new PrintWriter which can be used to log messages.
     * The global variable named "out" is set for the use of debug/verbose
     * messages.
     * @param outWriter a PrintWriter object.
     */
    public static synchronized void setLogWriter(PrintWriter outWriter)
    {
        //we reset the logger only if one hasn't been set
        if (out == null)
        {
            out = outWriter;
        }
    }

    /**
     * Method to return the current PrintWriter being used for logging.
     * @return a  PrintWriter which is currently being used for logging.
     */
    public static synchronized PrintWriter getLogWriter()
    {
        return out;
    }

    public static synchronized void setLogString(String logString)
    {
        // Rejected with error 14026 before any change; a string of only spaces passes this check
        // and adds nothing.
        if ((logString == null) || (logString.equals("")))
        {
            //Cannot have empty string
            throw new RuntimeException(ErrorConstants
                    .getErrorString(14026));
        }

        // Upper-casing makes names case-insensitive, so 'a=debug' is stored as module A at DEBUG.
        logString = logString.trim().toUpperCase();
        int index = logString.indexOf(";");
        // Each pass hands the text before the next ';' to addToTable and keeps the rest, so
        // 'A=DEBUG; B=OFF' adds A here and B below.
        while (index > 0)
        {
            String subStr = logString.substring(0, index).trim();
            if (!subStr.equals(""))
            {
                // If a later piece throws, pieces already added stay in modsToLevels but
                // JCALogString is not rebuilt.
                addToTable(subStr);
            }
            logString = logString.substring(index + 1).trim();
            index = logString.indexOf(";");
        }
        if (!logString.equals(""))
        {
            addToTable(logString);
        }
        // Built from the whole table, not only this input, so earlier settings and LOGLEVEL appear
        // too; order follows Hashtable iteration and each entry ends in ';'.
        Set entries = modsToLevels.entrySet();
        Iterator iter = entries.iterator();
        StringBuffer strBuf = new StringBuffer();

        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            strBuf.append((String) entry.getKey()).append("=");
            Integer value = (Integer) entry.getValue();
            switch (value)
            {
                case OFF_LEVEL:
                    strBuf.append(LogConstants.OFF);
                    break;
                case VERBOSE_LEVEL:
                    strBuf.append(LogConstants.VERBOSE);
                    break;
                case DEBUG_LEVEL:
                    strBuf.append(LogConstants.DEBUG);
                    break;
            }
            strBuf.append(";");
        }
        JCALogString = strBuf.toString();
    }

    /**
     * A missing '=' or one in first position throws 14026; a level other than OFF, DEBUG or
     * VERBOSE throws 14005.
     */
    private static synchronized void addToTable(String subStr)
    {
        int index = subStr.indexOf("=");
        if (index > 0)
        {
            String logLevel = subStr.substring(index + 1).trim();
            if (!logLevel.equals(LogConstants.OFF)
                    && !logLevel.equals(LogConstants.DEBUG)
                    && !logLevel.equals(LogConstants.VERBOSE))
            {
                throw new RuntimeException(ErrorConstants
                        .getErrorString(14005));
            }
            String modName = subStr.substring(0, index).trim();
            Integer level = (Integer) map.get(logLevel);

            // A repeated module keeps the higher level: 'A=DEBUG;A=OFF' leaves A at 2, since 0 >=
            // 2 is false.
            if (!modsToLevels.containsKey(modName))
            {
                modsToLevels.put(modName, level);
            }
            else
            {
                // if the log level is greater only then change
                if (level.intValue()
                        >= ((Integer) modsToLevels.get(modName)).intValue())
                {
                    modsToLevels.put(modName, level);
                }
            }
        }
        else
        {
            //Badly formatted String, thow a Runtime exception
            throw new RuntimeException(ErrorConstants
                    .getErrorString(14026));
        }
    }

    //Get the JCALogString
    public static synchronized String getLogString()
    {
        return JCALogString;
    }

    //Get the log FileName
    public static synchronized String getLogFileName()
    {
        return logFileName;
    }

    /**
     * Sets the LogFileName, this will also create a PrintWriter which can be
     * set as the Logging Writer.
     * @param fileName a string representing the file name
     */
    public static synchronized void setLogFileName(String fileName)
    {
        //log only if log file is not already set.

        if (logFileName == null)
        {
            if ((fileName == null) || (fileName.equals("")))
            {
                throw new RuntimeException(ErrorConstants
                        .getErrorString(14040,
                                "LogFileName = " + fileName));
            }

            //Create a new File and open the stream
            PrintWriter pw = null;

            try
            {

                // Append mode keeps existing content, and auto-flush pushes each println to the
                // file.
                pw = new PrintWriter(
                        new FileOutputStream(fileName, true),
                        true);

                // setLogWriter keeps any writer set earlier, in which case this one goes unused,
                // yet logFileName is still recorded and later calls do nothing.
                setLogWriter(pw);
                logFileName = fileName;
            }
            catch (FileNotFoundException ex)
            {
                // A failed open leaves logFileName null, so a later call can try again.
                throw new RuntimeException(ex.getMessage());
            }
        }
    }

    public static void debug(String object, String message)
    {
        debug(null, object, message);
    }

    public static void debug(String modName, String object, String message)
    {
        log(modName, object, LogConstants.DEBUG, message);
    }

    public static void verbose(String object, String message)
    {
        verbose(null, object, message);
    }

    public static void verbose(String modName, String object, String message)
    {
        log(modName, object, LogConstants.VERBOSE, message);
    }

    /**
     * Example: with A at VERBOSE, verbose from A prints since 1 >= 1, debug from A is dropped
     * since 1 < 2, and an unregistered module B is judged by LOGLEVEL.
     */
    private static void log(String modName, String obj, String level, String message)
    {
        int logLevel = ((Integer) map.get(level)).intValue();

        String lookUpName = ((modName != null) && (modsToLevels.get(modName) != null))
                             ? modName : DEF_LOOKUP_NAME;
        int modLogLevel = ((Integer) modsToLevels.get(lookUpName)).intValue();

        if (modLogLevel >= logLevel)
        {
            if (level.equals(LogConstants.DEBUG))
            {
                // Debug lines carry the current thread's description in brackets.
                message = "[" + Thread.currentThread() + "] " + message;
            }
            if (modName != null)
            {
                // The writer is flushed after each line so messages are not held in its buffer.
                if ((out != null) && (consoleOutput == null))
                {
                    out.println("<" + modName + "> " + "<" + level + "> " + obj +
                            ": " + message);
                    out.flush();
                }
                else
                {
                    System.out.println("<" + modName + "> " + "<" + level +
                            "> " + obj + ": " + message);
                }
            }
            else
            {
                if ((out != null) && (consoleOutput == null))
                {
                    out.println("<" + level + "> " + obj + ": " + message);
                    out.flush();
                }
                else
                {
                    System.out.println("<" + level + "> " + obj + ": " +
                            message);
                }
            }
        }
    }
}
