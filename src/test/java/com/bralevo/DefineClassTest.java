/*
 * Tests the DefineClass command end to end. Each test compiles demo.Person, demo.Emp and demo.Ctr
 * from source with chosen fields, enhances them, and runs DefineClass through RunJava against the
 * database "ddb". It then checks the printed changes and the exit code. Between runs, objects are
 * stored and read back through FundSession to show which values survive -evolve and that -redefine
 * leaves no objects. The @Before method builds a fresh database in the temporary folder, and the
 * sort-order test rebuilds it once per loop pass.
 */
package com.bralevo;

import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.util.DBUtility;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static com.bralevo.EnhanceTest.assertError;
import static org.junit.Assert.*;

/**
 * DefineClass on own enhanced classes (demo.Person and its subclasses demo.Emp and demo.Ctr), as
 * the class changes from one run to the next.
 */
public class DefineClassTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Points the database directory at the temporary folder through the system property, then
     * makes and creates "ddb"; evolvesASubclassInEitherSortOrder calls this again after removeDB
     * so each pass starts from an empty database.
     */
    @Before
    public void database() {
        System.setProperty("bralevo.standin.dir", new File(tmp.getRoot(), "databases").getPath());
        DBUtility.makeDB("ddb", new Properties());
        DBUtility.createDB("ddb");
    }

    /**
     * Emp keeps the single field "double pay;" unless a test passes its own fields.
     */
    File classes(String personFields) throws Exception {
        return classes(personFields, "double pay;");
    }

    /** The classes, with demo.Person's and demo.Emp's fields as given, compiled and enhanced into a new folder. */
    File classes(String personFields, String empFields) throws Exception {
        File dir = tmp.newFolder();
        Samples.compile(dir, "demo.Person", "package demo; public class Person { " + personFields + " }",
                "demo.Emp", "package demo; public class Emp extends Person { " + empFields + " }",
                "demo.Ctr", "package demo; public class Ctr extends Person { String agency; }");
        return Samples.enhance(dir, "c demo.*\nn **\n");
    }

    /**
     * The enhanced folder's parent is the working directory, and the literal "enh" is the last
     * argument; any flags go between "-noprompt" and it.
     */
    static RunJava define(File enh, String... flags) throws Exception {
        List args = new ArrayList(Arrays.asList("com.bralevo.DefineClass", "-db", "ddb", "-noprompt"));
        args.addAll(Arrays.asList(flags));
        args.add("enh");
        return RunJava.runWith(enh.getParentFile(), null, Samples.classpath(enh), (String[]) args.toArray(new String[0]));
    }

    /**
     * Fails with the output as the message unless the exit code is 0, then drops the first output
     * line. For example, "X\nNo Changes Required.\n" becomes "No Changes Required.\n"; output
     * without a newline is kept whole, since indexOf gives -1 and -1 + 1 is 0.
     */
    static String changes(RunJava r) {
        assertEquals(r.out, 0, r.exit);
        return r.out.substring(r.out.indexOf('\n') + 1);
    }

    /**
     * Names come out in the order of the class's stored attrs array, so the tests check attribute
     * order as well as membership.
     */
    static List attrNames(FundSession s, String cls) {
        List l = new ArrayList();
        Handle[] a = s.locateClass(cls).get(s.newAttrHandleArray("attrs"));
        for (int i = 0; i < a.length; i++) l.add(a[i].get(s.newAttrString("name")));
        return l;
    }

    @Test
    public void definesThenEvolvesThenRedefines() throws Exception {
        File v1 = classes("String name; int age;");
        assertEquals("demo.Person ............................ Define\n"
                + "demo.Ctr ............................... Define\n"
                + "demo.Emp ............................... Define\n"
                + "Schema Changes Made\n", changes(define(v1)));
        // A second run with unchanged classes reports nothing to do.
        assertEquals("No Changes Required.\n", changes(define(v1)));

        FundSession s = new FundSession("ddb");
        Handle ann = s.locateClass("demo.Person").makeObject();
        ann.put(s.newAttrString("name"), "Ann");
        ann.put(s.newAttrInt("age"), 52);
        Handle bob = s.locateClass("demo.Emp").makeObject();
        bob.put(s.newAttrString("name"), "Bob");
        bob.put(s.newAttrDouble("pay"), 2.5);
        s.commit();
        long annId = ann.asLong(), bobId = bob.asLong();
        s.endSession();

        // age dropped and email added: that needs -evolve
        File v2 = classes("String name; String email;");
        // Dropping age without -evolve fails with error 9805, and the rerun with -evolve then
        // reports the lost and gained attributes.
        assertError(define(v2), "Error: { VException(9805");
        assertEquals("demo.Person ............................ loses Attribute age\n"
                + "demo.Person ............................ gets Attribute email\n"
                + "Schema Changes Made\n", changes(define(v2, "-evolve")));
        assertEquals("No Changes Required.\n", changes(define(v2)));
        s = new FundSession("ddb");
        assertEquals(Arrays.asList("email", "name"), attrNames(s, "demo.Person"));
        ann = s.newHandle(annId);
        bob = s.newHandle(bobId);
        assertEquals("Ann", ann.get(s.newAttrString("name")));
        // An object stored before email existed reads null for it, while name and Emp's pay keep
        // their values.
        assertNull(ann.get(s.newAttrString("email")));
        assertEquals("Bob", bob.get(s.newAttrString("name")));
        assertEquals(2.5, bob.get(s.newAttrDouble("pay")), 0);
        s.endSession();

        // redefine drops demo.Person with both subclasses and their objects, and defines them anew
        File v3 = classes("String name; String email; long phone;");
        // Only demo.Person is listed, yet the checks below find no Emp objects either, so the
        // subclasses go with it.
        assertEquals("demo.Person ............................ Redefine\n"
                + "Schema Changes Made\n", changes(define(v3, "-redefine")));
        assertEquals("No Changes Required.\n", changes(define(v3)));
        s = new FundSession("ddb");
        assertEquals(Arrays.asList("email", "name", "phone"), attrNames(s, "demo.Person"));
        // The stored objects are gone, even though the new schema has the added phone attribute.
        assertFalse(s.locateClass("demo.Person").select().hasMoreHandles());
        assertFalse(s.locateClass("demo.Emp").select().hasMoreHandles());
        s.endSession();
    }

    /** In either order a field added to a subclass goes in its place, and a stored object keeps its values. */
    @Test
    public void evolvesASubclassInEitherSortOrder() throws Exception {
        // Each row pairs a -sortattribute value with the expected order of Emp's attributes once
        // bonus is added; ascend gives [bonus, dept, pay], descend gives [pay, dept, bonus].
        String[][] orders = {{"ascend", "[bonus, dept, pay]"}, {"descend", "[pay, dept, bonus]"}};
        for (int i = 0; i < orders.length; i++) {
            DBUtility.removeDB("ddb", new Properties());
            database();
            changes(define(classes("String name;", "double pay; String dept;"), "-sortattribute", orders[i][0]));
            FundSession s = new FundSession("ddb");
            Handle bob = s.locateClass("demo.Emp").makeObject();
            bob.put(s.newAttrString("name"), "Bob");
            bob.put(s.newAttrDouble("pay"), 2.5);
            s.commit();
            long bobId = bob.asLong();
            s.endSession();
            // The same sort flag must be given again with -evolve, so the new bonus field lands in
            // its sorted place.
            changes(define(classes("String name;", "double pay; String dept; int bonus;"), "-evolve", "-sortattribute", orders[i][0]));
            s = new FundSession("ddb");
            assertEquals(orders[i][1], attrNames(s, "demo.Emp").toString());
            bob = s.newHandle(bobId);
            assertEquals("Bob", bob.get(s.newAttrString("name")));
            assertEquals(2.5, bob.get(s.newAttrDouble("pay")), 0);
            s.endSession();
        }
    }

    @Test
    public void wrongFlagsAndAMissingDatabaseExitWithAnError() throws Exception {
        // All three runs below fail: the first lacks -db, the second combines -evolve with
        // -redefine, and the third names a database that does not exist.
        File enh = classes("String name;");
        String cp = Samples.classpath(enh);
        File dir = enh.getParentFile();
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.DefineClass", "enh"),
                "Error: The command line arguments are missing the mandatory option: -db");
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.DefineClass", "-db", "ddb", "-evolve", "-redefine", "enh"),
                "Error: Flags evolve and redefine cannot be defined together");
        assertError(RunJava.runWith(dir, null, cp, "com.bralevo.DefineClass", "-db", "nodb", "enh"),
                "Error: { VException(7001:DB_NOT_FOUND");
    }
}
