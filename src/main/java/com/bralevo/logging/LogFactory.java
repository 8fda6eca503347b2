package com.bralevo.logging;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * LogFactory
 */
public class LogFactory {
    /**
     * Names a Log class to use; it must have a public constructor taking one String.
     */
    private static String BRALEVO_LOGGER_CLASS_PROPERTY = "bralevo.logging.class";

    private static String BRALEVO_LOGING_ENABLE_PROPERTY = "bralevo.logging";

    private static String LOG4J_CLASS_NAME = "org.apache.log4j.Logger";

    /**
     * Read once at class load; changing the property later has no effect on the chosen logger
     * class.
     */
    private static final boolean LOGGING = isLogging();

    private static Class LOGGER_CLASS = null;

    private static Constructor LOGGER_CONSTRUCTOR = null;

    private static Map INSTANCES = Collections.synchronizedMap(new HashMap());

    static {
        Class loggerClass = null;
        if (LOGGING) {
            String loggerClassName = System
                    .getProperty(BRALEVO_LOGGER_CLASS_PROPERTY);
            if (loggerClassName != null) {
                try {
                    // A named class that cannot be found fails class initialisation instead of
                    // falling back.
                    loggerClass = Class.forName(loggerClassName);
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }

            if (loggerClass == null) {
                try {
                    // Probes for log4j only; if it loads, the Log4JLogger wrapper is used,
                    // otherwise JDK14Logger.
                    LogFactory.class.getClassLoader().loadClass(LOG4J_CLASS_NAME);
                    loggerClass = Log4JLogger.class;
                } catch (Exception e) {
                    loggerClass = JDK14Logger.class;
                }
            }
        } else {
            loggerClass = NullLogger.class;
        }
        LOGGER_CLASS = loggerClass;
        try {
            // Every logger class must have a public String constructor, since getLog creates
            // instances with one name argument.
            LOGGER_CONSTRUCTOR = LOGGER_CLASS
                    .getConstructor(new Class[] { String.class });
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * @return true if logging is enabled
     */
    public static boolean isLogging() {
        // Presence alone turns logging on; any value, even "false", counts.
        return System.getProperty(BRALEVO_LOGING_ENABLE_PROPERTY) != null;
    }

    private LogFactory() {

    }

    /**
     * Returns a logger based on given name.
     *
     * @param name the name of the Log to return, or <code>null</code>.
     * @return the log.
     */
    public static Log getLog(String name) {
        // Cache keyed by name, so repeated calls return the same instance. The map synchronizes
        // each call only; two threads may each build one, and the last put wins.
        Log instance = (Log) INSTANCES.get(name);
        if (instance == null) {
            try {
                instance = (Log) LOGGER_CONSTRUCTOR
                        .newInstance(new Object[] { name });
            } catch (IllegalArgumentException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    /**
     * Returns a logger based on given class.
     *
     * @param clazz the class to construct a new log for
     * @return the log.
     */
    public static Log getLog(Class clazz) {
        // Uses the fully qualified class name as the log name.
        return getLog(clazz.getName());
    }

}
