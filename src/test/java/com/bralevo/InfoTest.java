/*
 * Runs the Info tool in a child JVM and checks that it exits 0, opens with its banner and contains
 * the Version class's text.
 */
package com.bralevo;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.*;

public class InfoTest {

    @Test
    public void printsBannerAndVersion() throws Exception {
        RunJava r = RunJava.run(new File("."), "com.bralevo.Info");
        assertEquals(r.out, 0, r.exit);
        assertTrue(r.out, r.out.startsWith("JVI 8.0.1 Version Info utility."));
        assertTrue(r.out, r.out.contains(new com.bralevo.jvi.Version().toString()));
    }
}
