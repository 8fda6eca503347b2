/*
 * Creates exampledb on its first run, defines an Employee class over seven attributes and stores
 * Ann and Bob. Every run selects and prints both; a later run also commits one change to Bob's age
 * and rolls a second one back.
 */
import com.bralevo.fund.*;
import com.bralevo.util.DBUtility;

import java.util.Arrays;

/**
 * The fundamental API (com.bralevo.fund) on a database "exampledb": the first run creates the
 * database, defines a class and stores objects; a later run reads them back, changes one,
 * rolls a change back and deletes one.
 */
public class FundExample {

    public static void main(String[] args) {
        // The database exists when its directory is present under the directory a system property
        // names, jvi-databases by default; first picks between the two branches below.
        boolean first = !new java.io.File(System.getProperty("bralevo.standin.dir", "jvi-databases"), "exampledb").exists();
        if (first) {
            DBUtility.makeDB("exampledb", new java.util.Properties());
            DBUtility.createDB("exampledb");
        }
        FundSession s = new FundSession("exampledb");
        // Built on every run, since both the stores and the query below use these attributes.
        AttrString name = s.newAttrString("name");
        AttrInt age = s.newAttrInt("age");
        AttrLong id = s.newAttrLong("id");
        AttrDouble salary = s.newAttrDouble("salary");
        AttrHandle boss = s.newAttrHandle("boss");
        AttrIntArray marks = s.newAttrIntArray("marks");
        AttrIntList shifts = s.newAttrIntList("shifts");
        ClassHandle emp;
        if (first) {
            emp = s.withAttrBuilders(new AttrBuilder[]{
                    s.newAttrBuilder(name), s.newAttrBuilder(age), s.newAttrBuilder(id),
                    s.newAttrBuilder(salary), s.newAttrBuilder(boss), s.newAttrBuilder(marks),
                    s.newAttrBuilder(shifts)}).defineClass("Employee");
            Handle ann = emp.makeObject();
            ann.put(name, "Ann");
            ann.put(age, 52);
            ann.put(id, 10000000001L);
            ann.put(salary, 5200.5);
            Handle bob = emp.makeObject();
            bob.put(name, "Bob");
            bob.put(age, 31);
            bob.put(boss, ann);
            bob.put(marks, new int[]{3, 1, 4});
            bob.put(shifts, new int[]{8, 16});
            Handle cy = emp.makeObject();
            cy.put(name, "Cy");
            // Cy is committed, then deleted in a second commit, so only Ann and Bob remain.
            s.commit();
            cy.deleteObject();
            s.commit();
            System.out.println("stored Ann and Bob");
        } else {
            emp = s.locateClass("Employee");
        }
        // Reads as (age > 30 and name is Bob) or name is Ann: Bob, 31, passes the first part, and
        // Ann passes the second.
        HandleEnumeration e = emp.select(age.gt(30).and(name.eq("Bob")).or(name.eq("Ann")));
        while (e.hasMoreHandles()) {
            Handle h = e.nextHandle();
            // Ann has no boss, so her empty handle prints as -.
            Handle b = h.get(boss);
            System.out.println(h.get(name) + " " + h.get(age) + " " + h.get(id) + " " + h.get(salary)
                    + " boss=" + (b.isEmpty() ? "-" : b.get(name)) + " marks=" + Arrays.toString(h.get(marks))
                    + " shifts=" + Arrays.toString(h.get(shifts)));
        }
        if (!first) {
            Handle bob = emp.select(name.eq("Bob")).nextHandle();
            // Each later run raises Bob's stored age by one, 31 to 32 on the second run; the 0
            // exists only in the transaction that rollback discards.
            bob.put(age, bob.get(age) + 1);
            s.commit();
            bob.put(age, 0);
            s.rollback();
            System.out.println("Bob is " + bob.get(age) + " after the rollback");
        }
        s.endSession();
    }
}
