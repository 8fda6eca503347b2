/*
 * Tests the Enhance tool end to end by compiling the demo sources, enhancing them under a
 * config.jvi and running the results in a class loader or child JVM. The first test checks that
 * each class on a 'c' line gets a _Pickler_Vj companion and per-field accessor methods, and that
 * Person now extends CapableWithHash. It also checks that Main, the 'a' class, prints the expected
 * line with its field uses turned into accessor calls. The second test checks the error lines and
 * exit code 1 for bad configurations and unfindable classes. SOURCES, CONFIG and assertError are
 * reused by LaunchTest and ForeignViewTest.
 */
package com.bralevo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class EnhanceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Pairs of class name and source text, the layout Samples.compile takes. Person has fields of
     * several kinds, including a transient one, an int array and a Person reference. Employee adds
     * one field one level down, so accessors on two levels can be checked. Main uses fields of
     * both from another class, including a read-modify-write through e.age++.
     */
    static final String[] SOURCES = {
            "demo.Person",
            "package demo;\n"
            + "public class Person {\n"
            + "  String name; int age; long id; double score; java.util.Date born; int[] marks; Person friend;\n"
            + "  transient int scratch;\n"
            + "  public Person(String n, int a) { name = n; age = a; }\n"
            + "}\n",
            "demo.Employee",
            "package demo;\n"
            + "public class Employee extends Person {\n"
            + "  String dept;\n"
            + "  public Employee(String n, int a, String d) { super(n, a); dept = d; }\n"
            + "}\n",
            "demo.Main",
            "package demo;\n"
            + "public class Main {\n"
            + "  public static void main(String[] args) {\n"
            + "    Employee e = new Employee(\"Ann\", 41, \"R&D\");\n"
            + "    e.marks = new int[]{1, 2};\n"
            + "    e.friend = new Person(\"Bob\", 7);\n"
            + "    e.age++;\n"
            + "    System.out.println(e.name + \" \" + e.age + \" \" + e.dept + \" \" + e.marks[1] + \" \"\n"
            + "        + e.friend.name + \" \" + java.util.Arrays.toString(args));\n"
            + "  }\n"
            + "}\n",
    };

    /**
     * Person and Employee are on 'c' lines and get picklers and accessors in the first test, and
     * Main is on the 'a' line, so its class file ends up referring to the accessors.
     */
    static final String CONFIG = "c demo.Person\nc demo.Employee\na demo.Main\nn **\n";

    @Test
    public void enhancedClassesVerifyAndUseTheAccessors() throws Exception {
        File dir = tmp.getRoot();
        Samples.compile(dir, SOURCES);
        File enh = Samples.enhance(dir, CONFIG);
        // Each 'c' class gets a companion class with the _Pickler_Vj suffix, written in its own
        // package folder under enh.
        assertTrue(new File(enh, "demo/Person_Pickler_Vj.class").exists());
        assertTrue(new File(enh, "demo/Employee_Pickler_Vj.class").exists());

        // a loader of its own: its classes are verified
        ClassLoader loader = new URLClassLoader(new URL[]{enh.toURI().toURL()}, getClass().getClassLoader());
        // emp's superclass is Person, so checking the grandparent shows that Person, the topmost
        // enhanced class, now extends CapableWithHash.
        Class emp = loader.loadClass("demo.Employee");
        assertEquals("com.bralevo.trans.CapableWithHash", emp.getSuperclass().getSuperclass().getName());
        // The three-argument constructor keeps its signature after enhancement, so it still
        // resolves by reflection.
        Object e = emp.getConstructor(String.class, int.class, String.class).newInstance("Ann", 41, "R&D");
        // the accessors keep the fields' (package) access
        Method getName = emp.getSuperclass().getDeclaredMethod("_vj_getfield_demo_Person_name");
        // Accessor names are _vj_getfield_ or _vj_putfield_, then the declaring class with dots as
        // underscores, then the field. A put takes the field's type and a get takes no arguments.
        Method putDept = emp.getDeclaredMethod("_vj_putfield_demo_Employee_dept", String.class);
        Method getDept = emp.getDeclaredMethod("_vj_getfield_demo_Employee_dept");
        // Needed because this test is in com.bralevo, not in package demo.
        getName.setAccessible(true);
        putDept.setAccessible(true);
        getDept.setAccessible(true);
        assertEquals("Ann", getName.invoke(e));
        // Writing through the put accessor and reading back through the get accessor shows both
        // reach the same field of the same object.
        putDept.invoke(e, "Ops");
        assertEquals("Ops", getDept.invoke(e));
        // Creating an instance through the no-argument constructor makes this loader link and
        // verify the pickler as well.
        loader.loadClass("demo.Person_Pickler_Vj").getConstructor().newInstance();

        // the aware class reads and writes through the accessors
        RunJava r = RunJava.runWith(dir, null, Samples.classpath(enh), "demo.Main", "x");
        assertEquals(r.out, 0, r.exit);
        // Ann 42 R&D 2 Bob [x] comes from age 41 incremented once, marks[1] being 2, the friend's
        // name and Arrays.toString of the one argument.
        assertEquals("Ann 42 R&D 2 Bob [x]", r.out.trim());
        // ISO-8859-1 maps each byte to one char, so the ASCII accessor name in the constant pool
        // can be found with a plain substring search.
        String main = new String(Files.readAllBytes(new File(enh, "demo/Main.class").toPath()), "ISO-8859-1");
        assertTrue(main.contains("_vj_getfield_demo_Person_age"));
    }

    @Test
    public void knownErrorsGiveAnErrorLineAndExitOne() throws Exception {
        File dir = tmp.getRoot();
        File cls = Samples.compile(dir, SOURCES);
        // A zero-byte config has no patterns, so Enhance reports a class without a matching
        // pattern; the message names demo.Employee.
        Files.write(new File(dir, "empty.jvi").toPath(), new byte[0]);
        String cp = Samples.classpath(cls);
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Enhance", "-config", "empty.jvi", "cls"),
                "Error: There is no matching pattern for the class \"demo.Employee\"");
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Enhance", "-config", "none.jvi", "cls"),
                "Error: Cannot read configuration file: none.jvi");
        // With no input folder after the options, Enhance reports that no input was given even
        // though the config file exists.
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.Enhance", "-config", "empty.jvi"),
                "Error: No input files given");
        // This run uses only the test classpath, which lacks dir/cls, so demo.Employee cannot be
        // found.
        Files.write(new File(dir, "config.jvi").toPath(), CONFIG.getBytes());
        assertError(RunJava.run(dir, "com.bralevo.Enhance", "-out", "enh", "cls"),
                "Error: Cannot find class : demo.Employee");
    }

    /**
     * Expects exit 1 and the line anywhere in the combined output. The output is passed as the
     * assertion message, so a failure shows what the tool printed.
     */
    static void assertError(RunJava r, String line) {
        assertEquals(r.out, 1, r.exit);
        assertTrue(r.out, r.out.contains(line));
    }
}
