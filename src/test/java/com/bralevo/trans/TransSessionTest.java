/*
 * Compiles and enhances the sample classes once, then drives each scenario by running demo.Run as
 * a separate program for each step against a fresh database. Output from one step is compared with
 * the text a later step prints, so the expected strings record what survived across programs. The
 * order of run calls within a test is the scenario itself.
 */
package com.bralevo.trans;

import com.bralevo.RunJava;
import com.bralevo.Samples;
import com.bralevo.util.DBUtility;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * Enhanced classes stored and read back by separate programs (demo.Run, one step a run) through
 * TransSession, its persistent collections and the ODMG API.
 */
public class TransSessionTest {

    /**
     * One temporary folder holds the compiled samples, the enhanced output and the databases for
     * every test in the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Enhanced class output, used to build the classpath for every run.
     */
    static File enh;
    /**
     * Static counter shared by all tests, so each database name is unique within one test class
     * run.
     */
    static int dbs;

    @BeforeClass
    public static void enhance() throws Exception {
        File dir = tmp.getRoot();
        Samples.compile(dir, Samples.sources("samples/trans"));
        // The spec names Person, Employee, Holder and Run for the enhancer.
        enh = Samples.enhance(dir, "c demo.Person\nc demo.Employee\nc demo.Holder\na demo.Run\nn **\n");
        // Set before any test creates a database, so the databases are made under the temporary
        // folder.
        System.setProperty("bralevo.standin.dir", new File(dir, "databases").getPath());
    }

    static String newDatabase() {
        // Gives names tdb1, tdb2 and so on, in the order tests ask for them.
        String db = "tdb" + (++dbs);
        DBUtility.makeDB(db, new Properties());
        DBUtility.createDB(db);
        return db;
    }

    static String run(String db, String step) throws Exception {
        // db and step become args[0] and args[1] of demo.Run.
        RunJava r = RunJava.runWith(tmp.getRoot(), null, Samples.classpath(enh), "demo.Run", db, step);
        // A nonzero exit fails the test, with the program's output as the message.
        assertEquals(r.out, 0, r.exit);
        return r.out;
    }

    @Test
    public void objectGraphStoredChangedSelectedAndDeleted() throws Exception {
        String db = newDatabase();
        run(db, "store");
        // Bob was given only a name and an age, so his other fields print as defaults, with \0 as
        // the empty char; Ann shows every stored field.
        assertEquals("Bob 31 0 0.0 false \0 0 0 0.0 null null friend=Ann marks=null\n"
                + "Ann 52 10000000001 2.5 true A 7 3 1.5 123456789 987654321 friend=null marks=[1, 2]\n", run(db, "read"));
        run(db, "change");
        // Bob's committed age of 40 stays, while Ann's rolled-back 99 does not.
        assertEquals("Bob 40 0 0.0 false \0 0 0 0.0 null null friend=Ann marks=null\n"
                + "Ann 52 10000000001 2.5 true A 7 3 1.5 123456789 987654321 friend=null marks=[1, 2]\n", run(db, "read"));
        run(db, "check");
        assertTrue(run(db, "read").startsWith("Bob 41 0 0.0 false \0 0 0 0.0 null null friend=Ann "));
        // The select asks for age over 35, so Bob (41) and Ann (52) both match.
        assertEquals("Bob\nAnn\n", run(db, "select"));
        run(db, "delete");
        // Ann was deleted but Bob was only unnamed as a root, so he is still selected.
        assertEquals("Bob\n", run(db, "select"));
    }

    @Test
    public void vqlQueryAndCursorSelect() throws Exception {
        String db = newDatabase();
        run(db, "staff");
        // Ages run P0 20 up to P4 60, with E1 45 and E2 25. Age over 30 excluding P3 leaves P2 P4
        // E1, and "only" under 40 leaves P0 P1 without E2. P1's uncommitted 99 is included in the
        // third query.
        assertEquals("vql P2 P4 E1\n"
                + "only P0 P1\n"
                + "query P1 P2 P3 P4 E1\n"
                + "cursor P0 P1 P2 P3 P4\n", run(db, "queries"));
    }

    @Test
    public void groupOperationsOnObjects() throws Exception {
        // The closure follows the friend chain from G0, a refresh brings G2 back to age 2, and the
        // deleted G3 is left out of the final query.
        assertEquals("closure G0 G1 G2\nrefreshed 2\nstored G0 G1 G2\n", run(newDatabase(), "group"));
    }

    @Test
    public void groupWrittenObjectCanBeDeletedAfterACheckpoint() throws Exception {
        String db = newDatabase();
        run(db, "checkpoint");
        // K has age 50 and would match the age-over-35 select if it had not been deleted.
        assertEquals("", run(db, "select"));
    }

    @Test
    public void unknownRootAndSecondRootOfTheSameName() throws Exception {
        // The first number is the error for a missing root, the second for reusing a root name.
        assertEquals("9809\n9808\n", run(newDatabase(), "errors"));
    }

    @Test
    public void collectionsKeepTheirElementsAcrossPrograms() throws Exception {
        String db = newDatabase();
        run(db, "holder");
        assertEquals("set=[A, B] list=[C, A, B] bag=[A, A] arr=[B, C] map=[A, C] vv=[C, s] vh=[B] lv=[A, B] dv=[B, t]"
                + " hm={one=1} al=[C] tm={a=1, b=2}\n", run(db, "holderread"));
        run(db, "add");
        // list gains D, map gains E, hm gains two and three, al gains more, and tm loses a and
        // gains c through its descending view.
        assertEquals("set=[A, B] list=[C, A, B, D] bag=[A, A] arr=[B, C] map=[A, C, E] vv=[C, s] vh=[B] lv=[A, B]"
                + " dv=[B, t] hm={one=1, three=3, two=2} al=[C, more] tm={b=2, c=3}\n", run(db, "holderread"));
    }

    @Test
    public void largeVectorGrowsPastOneLevelOfLeaves() {
        com.bralevo.util.LargeVector v = new com.bralevo.util.LargeVector();
        v.addElement("a");
        // Runs in-process without a database; it checks that growth keeps the existing element 0.
        v.ensureCapacity(64000001);
        assertTrue(v.capacity() >= 64000001);
        assertEquals("a", v.elementAt(0));
    }

    @Test
    public void odmgBindLookupLockAndAbort() throws Exception {
        String db = newDatabase();
        run(db, "odmgbind");
        assertTrue(run(db, "odmgread").startsWith("Otto 70 "));
        run(db, "odmgchange");
        assertTrue(run(db, "odmgread").startsWith("Otto 71 "));
        run(db, "odmgabort");
        // The aborted increment is lost, so the age stays at 71.
        assertTrue(run(db, "odmgread").startsWith("Otto 71 "));
        assertEquals("not found\n", run(db, "odmgabortbind"));
    }
}
