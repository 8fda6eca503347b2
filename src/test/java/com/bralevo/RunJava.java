/*
 * Builds a java command from this JVM's launcher, a classpath, this JVM's library path and store
 * folder, and the given main class and arguments. It then starts the command in dir, writes any
 * input, reads all output and waits for the exit code.
 */
package com.bralevo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a new JVM on the test classpath (the programs end with System.exit),
 * and keeps its exit code and its output (stdout and stderr together).
 */
public class RunJava {

    public int exit;
    public String out;

    public static RunJava runWith(File dir, String input, String classpath, String... args) throws Exception {
        List cmd = new ArrayList();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.add("-cp");
        // A null classpath means the test's own.
        cmd.add(classpath == null ? System.getProperty("java.class.path") : classpath);
        String lib = System.getProperty("java.library.path");
        if (lib != null) cmd.add("-Djava.library.path=" + lib);
        // Forwarded so that child programs open the same database folder as the test that set it.
        String store = System.getProperty("bralevo.standin.dir");
        if (store != null) cmd.add("-Dbralevo.standin.dir=" + store);
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        if (input != null) p.getOutputStream().write(input.getBytes());
        // Closing stdin even when there is no input lets a child that reads it see end of stream
        // instead of waiting.
        p.getOutputStream().close();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // All output is read before waitFor, so a child that fills the pipe buffer cannot block on
        // it.
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        RunJava r = new RunJava();
        r.exit = p.waitFor();
        r.out = buf.toString();
        return r;
    }

    public static RunJava run(File dir, String... args) throws Exception {
        return runWith(dir, null, null, args);
    }
}
