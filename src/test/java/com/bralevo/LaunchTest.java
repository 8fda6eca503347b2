/*
 * Tests the Launch tool, which runs an application's main class with the classes named in the
 * working directory's config.jvi enhanced, while the classpath holds only dir/cls as compiled.
 * Using EnhanceTest's sources and config, the first test gets the line that the enhanced run in
 * EnhanceTest prints. The second checks the error lines and exit code 1. The third stores a
 * Serializable field of a 'c' class through TransSession in one run and reads it back in a second
 * run.
 */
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
        // cls holds only plain compiled classes, so the expected line shows that Launch enhances
        // them itself; endsWith allows for anything Launch prints before.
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
        // -manualdirty is taken as an option, so with nothing after it no application class is
        // named.
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Launch", "-manualdirty"),
                "Error: The application name is missing");
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Launch", "-config", "none.jvi", "demo.Main"),
                "Error: Cannot read configuration file: none.jvi");
        // demo.Person has no main method, so Launch stops with an error instead of running it.
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Launch", "demo.Person"),
                "Error: The class \"demo.Person\" does not have the method");
    }

    @Test
    public void aSerializedFieldOfTheAppIsReadBackByTheNextRun() throws Exception {
        File dir = tmp.getRoot();
        // Box is listed as 'c' and its Serializable Note as 'd'. Given an argument, Main makes and
        // creates sdb and roots a Box holding the text; with none, it prints the stored text.
        File cls = Samples.compile(dir,
                "shop.Note", "package shop;\npublic class Note implements java.io.Serializable { String text; }\n",
                "shop.Box", "package shop;\npublic class Box { Note note = new Note(); }\n",
                "shop.Main", "package shop;\n"
                + "public class Main {\n"
                + "  public static void main(String[] args) {\n"
                + "    if (args.length > 0) { com.bralevo.util.DBUtility.makeDB(\"sdb\", new java.util.Properties());"
                + " com.bralevo.util.DBUtility.createDB(\"sdb\"); }\n"
                + "    com.bralevo.trans.TransSession s = new com.bralevo.trans.TransSession(\"sdb\");\n"
                + "    if (args.length > 0) { Box b = new Box(); b.note.text = args[0]; s.makeRoot(\"box\", b); }\n"
                + "    else System.out.println(\"read \" + ((Box) s.findRoot(\"box\")).note.text);\n"
                + "    s.endSession();\n"
                + "  }\n"
                + "}\n");
        Files.write(new File(dir, "config.jvi").toPath(), "c shop.Box\nd shop.Note\na shop.Main\n".getBytes());
        // Set before both runs so RunJava passes this folder to each; the second run must open the
        // sdb that the first one created.
        System.setProperty("bralevo.standin.dir", dir.getPath());
        RunJava r = RunJava.runWith(dir, null, Samples.classpath(cls), "com.bralevo.Launch", "shop.Main", "kept");
        assertEquals(r.out, 0, r.exit);
        r = RunJava.runWith(dir, null, Samples.classpath(cls), "com.bralevo.Launch", "shop.Main");
        // "read kept" shows that the Note's text survived from the first JVM to the second.
        assertTrue(r.out, r.out.endsWith("read kept\n"));
    }
}
