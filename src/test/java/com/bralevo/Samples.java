package com.bralevo;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Own small classes for the tests: compiled with --release 8 into dir/cls, and enhanced by
 * com.bralevo.Enhance into dir/enh, as the README says.
 */
public class Samples {

    /** Writes and compiles the sources, given as pairs of class name and source text. */
    public static File compile(File dir, String... nameAndSource) throws Exception {
        List args = new ArrayList();
        File cls = new File(dir, "cls");
        cls.mkdirs();
        // Java 8 class files and API, whatever JDK runs the test.
        args.add("--release");
        args.add("8");
        args.add("-nowarn");
        args.add("-d");
        args.add(cls.getPath());
        args.add("-cp");
        // The test class path lets the sources use com.bralevo classes.
        args.add(System.getProperty("java.class.path"));
        // Pairs of name and text: an odd count throws on nameAndSource[i + 1].
        for (int i = 0; i < nameAndSource.length; i += 2) {
            // For example, demo.Person is written to dir/src/demo/Person.java.
            File f = new File(dir, "src/" + nameAndSource[i].replace('.', '/') + ".java");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), nameAndSource[i + 1].getBytes());
            args.add(f.getPath());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // javac returns 0 only on success, and its messages go to System.err.
        assertEquals(0, javac.run(null, null, null, (String[]) args.toArray(new String[0])));
        return cls;
    }

    /** The sources under a folder of the test resources, as pairs of class name and text. */
    public static String[] sources(String resource) throws Exception {
        return sources(new File(Samples.class.getResource("/" + resource).toURI()));
    }

    /** The .java files in the package folders under root, as pairs of class name and text. */
    public static String[] sources(File root) throws Exception {
        List pairs = new ArrayList();
        // Only one package level is read: root/pkg/Name.java becomes "pkg.Name".
        File[] pkgs = root.listFiles();
        for (int i = 0; i < pkgs.length; i++) {
            File[] files = pkgs[i].listFiles();
            for (int j = 0; j < files.length; j++) {
                String n = files[j].getName();
                if (!n.endsWith(".java")) continue;
                // Drops the five characters of ".java".
                pairs.add(pkgs[i].getName() + "." + n.substring(0, n.length() - 5));
                pairs.add(new String(Files.readAllBytes(files[j].toPath())));
            }
        }
        return (String[]) pairs.toArray(new String[0]);
    }

    /** The test class path with the given folders in front. */
    public static String classpath(File... dirs) {
        String cp = System.getProperty("java.class.path");
        // Walks backwards so the folders keep their given order: classpath(a, b) gives a, b, then
        // the test path.
        for (int i = dirs.length - 1; i >= 0; i--) cp = dirs[i].getPath() + File.pathSeparator + cp;
        return cp;
    }

    /** Enhances dir/cls into dir/enh with the given config.jvi text. */
    public static File enhance(File dir, String config) throws Exception {
        Files.write(new File(dir, "config.jvi").toPath(), config.getBytes());
        File cls = new File(dir, "cls");
        // "enh" and "cls" are relative to dir, which is the child's working directory.
        RunJava r = RunJava.runWith(dir, null, classpath(cls), "com.bralevo.Enhance", "-out", "enh", "cls");
        assertEquals(r.out, 0, r.exit);
        return new File(dir, "enh");
    }
}
