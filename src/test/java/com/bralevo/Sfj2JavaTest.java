/*
 * Runs Sfj2Java in a child JVM on small hand-written .sfj inputs. The first test checks the view
 * and Rep sources written for a C++ class in a namespace and checks the usage text. The second
 * checks that views with date, time and timestamp arrays and a Smalltalk-style Set compile.
 */
package com.bralevo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class Sfj2JavaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each class is an LGG line, a CLASS line and a SUPER line, then its ATTR lines; PObject's
     * SUPER is empty and ns::Emp extends it.
     */
    static final String SFJ =
            "LGG CPP\nCLASS PObject\nSUPER\n"
            + "LGG CPP\nCLASS ns::Emp\nSUPER PObject\n"
            + "ATTR  ns::Emp::id  o_4b  1  id  int  1\n"
            + "ATTR  ns::Emp::name  char  -1  name  java.lang.String  1\n";

    @Test
    public void writesViewAndRepClasses() throws Exception {
        File dir = tmp.getRoot();
        Files.write(new File(dir, "x.sfj").toPath(), SFJ.getBytes());
        RunJava r = RunJava.run(dir, "com.bralevo.Sfj2Java", "-i", "x.sfj", "-o", "out");
        assertEquals(r.out, 0, r.exit);
        // "::" stands as "$S_" in Java names, with its '$' kept
        String view = new String(Files.readAllBytes(new File(dir, "out/jfv/ns$S_Emp.java").toPath()));
        String rep = new String(Files.readAllBytes(new File(dir, "out/jfv/ns$S_Emp_Rep.java").toPath()));
        assertTrue(view, view.contains("public class ns$S_Emp"));
        assertTrue(view, view.contains("int id;"));
        // The Rep field carries the whole attribute name, so ns::Emp::id becomes ns$S_Emp$S_id,
        // while the view field keeps the plain name id.
        assertTrue(rep, rep.contains("public int ns$S_Emp$S_id;"));
        // PObject gets a Rep file even though it has no attributes.
        assertTrue(new File(dir, "out/jfv/PObject_Rep.java").exists());

        // -usage prints the usage text; its exit code is not checked here.
        r = RunJava.run(dir, "com.bralevo.Sfj2Java", "-usage");
        assertTrue(r.out, r.out.contains("Usage: java com.bralevo.Sfj2Java"));
    }

    @Test
    public void viewsOfDateArraysAndSmalltalkSetsCompile() throws Exception {
        File dir = tmp.getRoot();
        // tally has commas and 0 in place of a Java field, like the links attribute in
        // ForeignViewTest.
        Files.write(new File(dir, "x.sfj").toPath(), (SFJ
                + "LGG CPP\nCLASS Log\nSUPER PObject\n"
                + "ATTR  Log::stamps  o_timestamp  2  stamps  java.util.Date  2\n"
                + "ATTR  Log::days  o_date  2  days  java.sql.Date  2\n"
                + "ATTR  Log::times  o_time  2  times  java.sql.Time  2\n"
                + "LGG ST\nCLASS Object\nSUPER\n"
                + "LGG ST\nCLASS Set\nSUPER Object\n"
                + "ATTR  tally  o_stptr  1  ,  ,  0\n"
                + "ATTR  variablePart  o_stptr  -1  variablePart  Handle  -1\n").getBytes());
        RunJava r = RunJava.run(dir, "com.bralevo.Sfj2Java", "-i", "x.sfj", "-o", "out");
        assertEquals(r.out, 0, r.exit);
        // Compiling all generated sources is the check, since Sfj2Java's exit 0 alone would not
        // show that the Date, Time and Handle field types resolve.
        Samples.compile(dir, Samples.sources(new File(dir, "out")));
    }
}
