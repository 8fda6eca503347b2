package com.bralevo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static com.bralevo.EnhanceTest.assertError;
import static org.junit.Assert.*;

public class LaunchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void runsTheMainWithItsClassesEnhanced() throws Exception {
        File dir = tmp.getRoot();
        File cls = Samples.compile(dir, EnhanceTest.SOURCES);
        Files.write(new File(dir, "config.jvi").toPath(), EnhanceTest.CONFIG.getBytes());
        RunJava r = RunJava.runWith(dir, null, Samples.classpath(cls), "com.bralevo.Launch", "demo.Main", "a", "b");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.endsWith("Ann 42 R&D 2 Bob [a, b]\n"));
    }

    @Test
    public void knownErrorsGiveAnErrorLineAndExitOne() throws Exception {
        File dir = tmp.getRoot();
        File cls = Samples.compile(dir, EnhanceTest.SOURCES);
        Files.write(new File(dir, "config.jvi").toPath(), EnhanceTest.CONFIG.getBytes());
        String cp = Samples.classpath(cls);
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Launch", "-manualdirty"),
                "Error: The application name is missing");
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Launch", "-config", "none.jvi", "demo.Main"),
                "Error: Cannot read configuration file: none.jvi");
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Launch", "demo.Person"),
                "Error: The class \"demo.Person\" does not have the method");
    }
}
