/*
 * Runs a FundSession against a fresh database for each test: the setup makes and creates "fdb" in
 * a temporary folder, opens a session and builds the typed attributes that defineEmp turns into
 * class Emp. The first test stores, selects, changes and deletes Emp objects and ends its session.
 * It then launches main in a separate JVM, so only what was committed can appear in the printed
 * output. The other tests check rollback and the error numbers for a missing class and a missing
 * database.
 */
package com.bralevo.fund;

import com.bralevo.RunJava;
import com.bralevo.util.DBUtility;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

public class FundSessionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FundSession s;
    AttrString name;
    AttrInt age;
    AttrLong id;
    AttrDouble pay;
    AttrHandle boss;
    AttrIntArray marks;
    AttrIntList shifts;

    @Before
    public void database() {
        // Set before makeDB so that each test's databases live in its own empty temporary folder.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        DBUtility.makeDB("fdb", new Properties());
        DBUtility.createDB("fdb");
        s = new FundSession("fdb");
        name = s.newAttrString("name");
        age = s.newAttrInt("age");
        id = s.newAttrLong("id");
        pay = s.newAttrDouble("pay");
        boss = s.newAttrHandle("boss");
        marks = s.newAttrIntArray("marks");
        shifts = s.newAttrIntList("shifts");
    }

    @After
    public void end() {
        // A test that ends the session itself leaves it inactive, and this check keeps it from
        // being ended twice.
        if (s.isActive()) s.endSession();
    }

    ClassHandle defineEmp() {
        return s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(name), s.newAttrBuilder(age),
                s.newAttrBuilder(id), s.newAttrBuilder(pay), s.newAttrBuilder(boss),
                s.newAttrBuilder(marks), s.newAttrBuilder(shifts)}).defineClass("Emp");
    }

    /**
     * Drains the enumeration and collects each object's name in the order the handles are handed
     * out.
     */
    List names(HandleEnumeration e) {
        List l = new ArrayList();
        while (e.hasMoreHandles()) l.add(e.nextHandle().get(name));
        return l;
    }

    /** Run in a second process: prints what the first committed. */
    public static void main(String[] args) {
        // Every stored age is at least 0, so the age >= 0 selection lists every Emp left in the
        // database, one space-separated line per object.
        FundSession s = new FundSession("fdb");
        AttrString name = s.newAttrString("name");
        HandleEnumeration e = s.locateClass("Emp").select(s.newAttrInt("age").ge(0));
        while (e.hasMoreHandles()) {
            Handle h = e.nextHandle();
            // Ann has no boss, so her boss handle is empty and prints as "-".
            Handle b = h.get(s.newAttrHandle("boss"));
            System.out.println(h.get(name) + " " + h.get(s.newAttrInt("age")) + " " + h.get(s.newAttrLong("id"))
                    + " " + h.get(s.newAttrDouble("pay")) + " " + (b.isEmpty() ? "-" : b.get(name))
                    + " " + java.util.Arrays.toString(h.get(s.newAttrIntArray("marks")))
                    + " " + java.util.Arrays.toString(h.get(s.newAttrIntList("shifts"))));
        }
        s.endSession();
    }

    @Test
    public void storesSelectsChangesAndDeletes() throws Exception {
        ClassHandle emp = defineEmp();
        Handle ann = emp.makeObject();
        ann.put(name, "Ann");
        ann.put(age, 52);
        ann.put(id, 10000000001L);
        ann.put(pay, 5200.5);
        Handle bob = emp.makeObject();
        bob.put(name, "Bob");
        bob.put(age, 31);
        bob.put(boss, ann);
        bob.put(marks, new int[]{3, 1, 4});
        bob.put(shifts, new int[]{8, 16});
        Handle cy = emp.makeObject();
        cy.put(name, "Cy");
        cy.put(age, 19);
        s.commit();

        assertEquals(List.of("Ann", "Bob"), names(emp.select(age.gt(30))));
        // Bob passes through the and-branch and Cy through age = 19; Ann is over 30 but fails the
        // name test.
        assertEquals(List.of("Bob", "Cy"), names(emp.select(age.gt(30).and(name.eq("Bob")).or(age.eq(19)))));
        assertEquals(List.of(), names(emp.select(age.gt(60))));

        bob.put(age, 32);
        cy.deleteObject();
        s.commit();
        // The session ends before the child starts, so the child reads only the committed state:
        // Bob at 32 and no Cy.
        s.endSession();

        RunJava r = RunJava.run(new File("."), getClass().getName());
        assertEquals(r.out, 0, r.exit);
        // Ann never got marks or shifts, so both print null; Bob never got id or pay, so they read
        // back as 0 and 0.0.
        assertEquals("Ann 52 10000000001 5200.5 - null null\nBob 32 0 0.0 Ann [3, 1, 4] [8, 16]\n", r.out);
    }

    @Test
    public void rollbackDropsTheUncommittedChange() {
        Handle ann = defineEmp().makeObject();
        ann.put(age, 52);
        s.commit();
        ann.put(age, 53);
        Handle bob = s.locateClass("Emp").makeObject();
        // Rollback returns to the last commit: the age goes back to 52, and Bob, made after that
        // commit, is deleted.
        s.rollback();
        assertEquals(52, ann.get(age));
        assertTrue(bob.isDeleted());
    }

    @Test
    public void missingClassAndMissingDatabaseRaiseTheirErrors() {
        try {
            s.locateClass("Nobody");
            fail();
        } catch (VException e) {
            assertEquals(6002, e.getErrno());
            assertTrue(e.getMessage(), e.getMessage().contains("SCH_CLASS_UNDEFINED") && e.getMessage().contains("Nobody"));
        }
        try {
            // Opening a session on a database that was never made fails in the constructor.
            new FundSession("nodb", "other");
            fail();
        } catch (VException e) {
            assertEquals(7001, e.getErrno());
        }
    }
}
