/*
 * Checks which logger class LogFactory picks for given system properties. Because the choice is
 * made when the class loads, each case starts a new JVM through RunJava, and its main prints the
 * chosen class name.
 */
package com.bralevo.logging;

import com.bralevo.RunJava;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

/**
 * LogFactory chooses its logger class once, when it loads: each case runs in its own JVM.
 */
public class LogFactoryTest {

    public static void main(String[] args) {
        System.out.println(LogFactory.getLog("x").getClass().getName());
    }

    private static String loggerWith(String... props) throws Exception {
        String[] args = new String[props.length + 1];
        System.arraycopy(props, 0, args, 0, props.length);
        // The -D options come before the class name, so they apply to the JVM.
        args[props.length] = LogFactoryTest.class.getName();
        RunJava r = RunJava.run(new File("."), args);
        assertEquals(r.out, 0, r.exit);
        return r.out.trim();
    }

    @Test
    public void choosesTheLoggerThePropertiesAskFor() throws Exception {
        // No property gives NullLogger, bralevo.logging alone gives Log4JLogger, and
        // bralevo.logging.class names another logger.
        assertEquals(NullLogger.class.getName(), loggerWith());
        assertEquals(Log4JLogger.class.getName(), loggerWith("-Dbralevo.logging"));
        assertEquals(JDK14Logger.class.getName(),
                loggerWith("-Dbralevo.logging", "-Dbralevo.logging.class=" + JDK14Logger.class.getName()));
    }
}
