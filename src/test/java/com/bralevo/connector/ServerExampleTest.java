package com.bralevo.connector;

import com.bralevo.RunJava;
import com.bralevo.Samples;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;

/**
 * Jobs 2 to 4 as the README runs them: examples/ServerExample.java plays the application server
 * (properties, connection manager, JNDI names) under a transaction manager; each run stores notes
 * in local and XA transactions, commits some, rolls some back, and lists through a sticky
 * connection what the runs so far committed.
 */
public class ServerExampleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void committedNotesOfEachRunAreSeenByTheNext() throws Exception {
        File dir = tmp.getRoot();
        // Both runs use the same databases folder, so the second run starts from what the first
        // committed.
        System.setProperty("bralevo.standin.dir", new File(dir, "jvi-databases").getPath());
        File cls = Samples.compile(dir, "ServerExample",
                new String(Files.readAllBytes(Paths.get("examples/ServerExample.java"))));
        String committed = "local, committed\nxa, committed\nxa, committed too\n";
        RunJava first = RunJava.runWith(dir, null, Samples.classpath(cls), "ServerExample");
        // The message is the run's whole output, shown if it differs.
        assertEquals(first.out, "same sticky connection: true\n" + committed, first.out);
        RunJava second = RunJava.runWith(dir, null, Samples.classpath(cls), "ServerExample");
        // Rolled-back notes never appear; the second listing holds the committed notes of both
        // runs, keeping duplicates.
        assertEquals(second.out, "same sticky connection: true\n" + committed + committed, second.out);
    }
}
