/*
 * Command-line driver that performs one named step against one database per run and prints what it
 * reads, so that a separate run can check what an earlier one stored. Steps starting with "odmg"
 * go through Database and Transaction; all others share a single TransSession, which is closed at
 * the end. Some steps only write (store, staff, holder), others only print (read, select,
 * holderread), and a few change the data or trigger errors in between.
 */
package demo;

import com.bralevo.fund.VException;
import com.bralevo.odmg.Database;
import com.bralevo.odmg.Transaction;
import com.bralevo.trans.TransSession;
import com.bralevo.trans.VEnumeration;

/** Each run does one step on database args[0], named by args[1], and prints what it read. */
public class Run {
    public static void main(String[] args) throws Exception {
        String step = args[1];
        // ODMG steps never open a TransSession.
        if (step.startsWith("odmg")) {
            odmg(args[0], step);
            return;
        }
        // Opened before the branch, so every non-ODMG step, including an unknown one, works in
        // this session and reaches endSession.
        TransSession s = new TransSession(args[0]);
        if (step.equals("store")) {
            Person ann = new Person("Ann", 52);
            // Only Ann gets the non-default fields.
            ann.id = 10000000001L; ann.score = 2.5; ann.active = true; ann.grade = 'A'; ann.s = 7; ann.b = 3; ann.f = 1.5f;
            ann.born = new java.util.Date(123456789L);
            ann.seen = new java.sql.Timestamp(987654321L);
            ann.marks = new int[]{1, 2};
            Person bob = new Person("Bob", 31);
            bob.friend = ann;
            // Ann is never passed to makePersistent; the read step still finds her through
            // bob.friend.
            s.makePersistent(bob);
            s.makeRoot("bob", bob);
            s.commit();
        } else if (step.equals("read")) {
            Person bob = (Person) s.findRoot("bob");
            System.out.println(bob);
            System.out.println(bob.friend);
        } else if (step.equals("change")) {
            Person bob = (Person) s.findRoot("bob");
            bob.age = 40;
            s.commit();
            bob.friend.age = 99;
            // Undoes only the change to Ann; Bob's age of 40 was already committed.
            s.rollback();
        } else if (step.equals("check")) {
            // another session changes bob, whom a commit left hollow here: a check and a commit keep it
            Person bob = (Person) s.findRoot("bob");
            s.commit();
            // s is left while a second session named "other" runs, and setSession makes s current
            // again before the timestamp check and commit on it.
            s.leaveSession();
            TransSession other = new TransSession(args[0], "other");
            ((Person) other.findRoot("bob")).age = 41;
            other.endSession();
            s.setSession();
            s.checkTimestamps(new Object[]{bob});
            s.commit();
        } else if (step.equals("select")) {
            // Selects Person objects whose age is greater than 35.
            VEnumeration e = s.select(Person.class, s.newAttrInt("age").gt(35));
            while (e.hasMoreElements()) System.out.println(((Person) e.nextElement()).name);
        } else if (step.equals("delete")) {
            Person bob = (Person) s.findRoot("bob");
            // The friend is deleted and the reference cleared, but deleteRoot removes only the
            // name "bob"; the Bob object itself stays stored.
            s.deleteObject(bob.friend);
            bob.friend = null;
            s.deleteRoot("bob");
            s.commit();
        } else if (step.equals("errors")) {
            // Each caught VException prints its errno, so output order follows the two failing
            // calls.
            try { s.findRoot("nobody"); } catch (VException e) { System.out.println(e.getErrno()); }
            s.makeRoot("twice", new Person("X", 1));
            try { s.makeRoot("twice", new Person("Y", 2)); } catch (VException e) { System.out.println(e.getErrno()); }
        } else if (step.equals("holder")) {
            Holder h = new Holder();
            h.fill();
            // Stored as a root without a separate makePersistent call.
            s.makeRoot("h", h);
            s.commit();
        } else if (step.equals("add")) {
            Holder h = (Holder) s.findRoot("h");
            h.al.add("more"); h.hm.put("two", "2"); h.list.add(new Person("D", 4)); h.map.put("k3", new Person("E", 5));
            h.hm.putIfAbsent("three", "3");
            // The map changes through a polled entry and through a descending view, which brings
            // in the tracked navigable-map paths.
            h.tm.pollFirstEntry(); h.tm.descendingMap().put("c", "3");
            s.commit();
        } else if (step.equals("staff")) {
            // Ages are 20 + 10 * i: 20, 30, 40, 50, 60.
            for (int i = 0; i < 5; i++) s.makePersistent(new Person("P" + i, 20 + 10 * i));
            s.makePersistent(new Employee("E1", 45, "R&D"));
            s.makePersistent(new Employee("E2", 25, "Ops"));
            s.commit();
        } else if (step.equals("queries")) {
            com.bralevo.trans.VQLQuery v = new com.bralevo.trans.VQLQuery(s, "select selfoid from demo.Person where age > $1 and name != $2");
            // Positional binds fill $1 and then $2 in call order.
            v.bind(new Integer(30));
            v.bind("P3");
            print("vql", v.execute());
            print("only", new com.bralevo.trans.VQLQuery(s, "select selfoid from only demo.Person where age < 40").execute());
            // a change not committed yet is written before the query runs
            Person p1 = (Person) new com.bralevo.trans.VQLQuery(s, "select selfoid from demo.Person where name = 'P1'").execute().nextElement();
            p1.age = 99;
            com.bralevo.trans.Query q = new com.bralevo.trans.Query(s, "select selfoid from demo.Person where age >= $min");
            q.bind("min", new Integer(40));
            com.bralevo.trans.QueryResult r = q.execute();
            // The first result comes from next and the rest from nextAll.
            System.out.print("query " + ((Person) r.next()).name);
            Object[] rest = r.nextAll();
            for (int i = 0; i < rest.length; i++) System.out.print(" " + ((Person) rest[i]).name);
            System.out.println();
            q.close();
            // Drops p1's age of 99 before the cursor select.
            s.rollback();
            print("cursor", s.selectWithCursor(Person.class, s.newAttrInt("age").gt(0), 2));
        } else if (step.equals("group")) {
            Person[] p = new Person[4];
            for (int i = 0; i < 4; i++) p[i] = new Person("G" + i, i);
            // Builds the chain G0 to G1 to G2; G3 is not linked, so the closure from G0 leaves it
            // out.
            p[0].friend = p[1];
            p[1].friend = p[2];
            for (int i = 0; i < 4; i++) s.makePersistent(p[i]);
            s.commit();
            s.groupReadObjects(p, args[0], 0, 3);
            p[0].age = 10;
            p[1].age = 11;
            s.groupWriteObjects(new Object[]{p[0], p[1]}, 0);
            s.commit();
            Object[] closure = s.getClosure(new Object[]{p[0]}, args[0], 0, false, 0);
            System.out.print("closure");
            for (int i = 0; i < closure.length; i++) System.out.print(" " + ((Person) closure[i]).name);
            System.out.println();
            p[2].age = 77;
            // The uncommitted 77 is replaced by the stored age, so "refreshed 2" is printed.
            s.refreshObjects(new Object[]{p[2]}, args[0], 0);
            System.out.println("refreshed " + p[2].age);
            s.groupDeleteObjects(new Object[]{p[3]}, args[0]);
            s.commit();
            s.zapObjects(new Object[]{p[0]}, true);
            s.releaseObjects(new Object[]{p[1]});
            s.clearJavaCache(true);
            Person t = (Person) new com.bralevo.trans.VQLQuery(s, "select selfoid from demo.Person where name = 'G2'").execute().nextElement();
            s.makeTransient(t);
            // Made transient first, so the age of 1000 is not committed and G2 still matches age <
            // 100.
            t.age = 1000;
            s.commit();
            print("stored", new com.bralevo.trans.VQLQuery(s, "select selfoid from demo.Person where age < 100").execute());
        } else if (step.equals("checkpoint")) {
            // a new object written by a group write stays persistent after a checkpoint of it
            Person k = new Person("K", 50);
            s.makePersistent(k);
            s.groupWriteObjects(new Object[]{k}, 0);
            // K is deleted after the checkpoint commit, so the later select finds nothing.
            s.checkpointCommit(new Object[]{k});
            s.deleteObject(k);
            s.commit();
        } else if (step.equals("holderread")) {
            System.out.println(s.findRoot("h"));
        }
        s.endSession();
    }

    static void print(String what, VEnumeration e) {
        System.out.print(what);
        while (e.hasMoreElements()) System.out.print(" " + ((Person) e.nextElement()).name);
        System.out.println();
    }

    static void odmg(String name, String step) throws Exception {
        // Each ODMG step runs within the single transaction begun here.
        Database db = Database.open(name, Database.openReadWrite);
        Transaction tx = new Transaction(db);
        tx.begin();
        if (step.equals("odmgbind")) {
            db.bind(new Person("Otto", 70), "otto");
            tx.commit();
        } else if (step.equals("odmgchange") || step.equals("odmgabort")) {
            Person p = (Person) db.lookup("otto");
            tx.lock(p, Transaction.WRITE);
            p.age++;
            // The same read and increment serve both steps; only commit or abort decides whether
            // it is kept.
            if (step.equals("odmgabort")) tx.abort(); else tx.commit();
        } else if (step.equals("odmgabortbind")) {
            db.bind(new Person("Ivy", 5), "ivy");
            tx.abort();
            // A new transaction begins after the abort so that the lookup runs inside one.
            tx.begin();
            // The bind was aborted, so the lookup throws and "not found" is printed.
            try { db.lookup("ivy"); } catch (com.bralevo.odmg.ObjectNameNotFoundException e) { System.out.println("not found"); }
            tx.commit();
        } else {
            // Any other odmg step, such as odmgread, prints Otto.
            System.out.println(db.lookup("otto"));
            tx.commit();
        }
        db.close();
    }
}
