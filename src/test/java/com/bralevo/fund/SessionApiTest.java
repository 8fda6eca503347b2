/*
 * Covers the session API beyond single objects, on two databases, "one" and "two", made for each
 * test in a temporary folder. The setup opens the session on "one", connects "two", and uses
 * withDatabase to define class Item, with name, next and o_ts_timestamp, in each, so the helpers
 * can make and list Items in either. Tests move between this session and a second FundSession on
 * the same thread with leaveSession and setSession. Group operations go through HandleVector
 * objects built by vector.
 */
package com.bralevo.fund;

import com.bralevo.util.DBUtility;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The rest of the session API: several databases, groups of objects, logical databases, locks,
 * object state, savepoints, and the cache and housekeeping figures.
 */
public class SessionApiTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    FundSession s;
    AttrString name;
    AttrHandle next;
    AttrInt ts;

    @Before
    public void databases() {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        for (String db : new String[]{"one", "two"}) {
            DBUtility.makeDB(db, new Properties());
            DBUtility.createDB(db);
        }
        s = new FundSession("one");
        name = s.newAttrString("name");
        next = s.newAttrHandle("next");
        ts = s.newAttrInt("o_ts_timestamp");
        // Connected here so the loop below can define Item in "two" as well.
        s.connectDatabase("two");
        for (String db : new String[]{"one", "two"})
            s.withDatabase(db).withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(name), s.newAttrBuilder(next),
                    s.newAttrBuilder(ts)}).defineClass("Item");
        s.commit();
    }

    @After
    public void end() {
        if (s.isActive()) s.endSession();
    }

    Handle item(String db, String n) {
        // The new object is not committed; callers commit when they need it stored.
        Handle h = s.withDatabase(db).locateClass("Item").makeObject();
        h.put(name, n);
        return h;
    }

    List names(String db) {
        List l = new ArrayList();
        HandleEnumeration e = s.withDatabase(db).locateClass("Item").select();
        while (e.hasMoreHandles()) l.add(e.nextHandle().get(name));
        return l;
    }

    HandleVector vector(Handle... h) {
        return s.newHandleVector(h);
    }

    @Test
    public void objectsInTwoDatabasesMigratedAndCopied() {
        Handle a = item("one", "a"), b = item("one", "b"), c = item("two", "c");
        s.commit();
        assertTrue(s.checkConnectionStatus("two"));
        // An empty list of names asks where the object lives: "one" now, and "two" after the
        // migration.
        assertEquals("one", a.findRemoteObject(new String[0]));
        // Migration moves a out of "one", while copying leaves b in "one" and adds a copy to
        // "two". After the commit, "one" lists b and "two" lists a, c and b.
        vector(a).migrateObjects("one", "two");
        vector(b).copyObjects("one", "two");
        s.commit();
        assertEquals(List.of("b"), names("one"));
        assertEquals(List.of("a", "c", "b"), names("two"));
        // The handle still reads "a" after the object has moved.
        assertEquals("a", a.get(name));
        assertEquals("two", a.findRemoteObject(new String[0]));

        s.setPreferredDb("two");
        // With "two" preferred, a null database reads "two".
        assertEquals(List.of("a", "c", "b"), names(null));
        s.unsetPreferredDb("two");

        s.disconnectDatabase("two");
        assertFalse(s.checkConnectionStatus("two"));
        try {
            // c lives in "two", which is now disconnected.
            c.get(name);
            fail();
        } catch (VException e) {
            assertEquals(7003, e.getErrno());
        }
    }

    @Test
    public void schemaEvolvesUnderStoredObjects() {
        Handle a = item("one", "a");
        s.withDatabase("one").withSuperBuilders(new SuperBuilder[]{s.newSuperBuilder("Item")})
                .withAttrBuilders(new AttrBuilder[0]).defineClass("Part");
        Handle p = s.locateClass("Part").makeObject();
        p.put(name, "p");
        s.commit();
        ClassHandle item = s.locateClass("Item");
        AttrInt size = s.newAttrInt("size");
        AttrString note = s.newAttrString("note");
        // size goes at the end and note at the front; objects stored earlier, the subclass object
        // included, read the new int as 0.
        item.appendAttr(s.newAttrBuilder(size));
        item.insertAttrsAt(new AttrBuilder[]{s.newAttrBuilder(note)}, 0);
        s.commit();
        assertEquals(0, a.get(size));
        assertEquals(0, p.get(size));
        a.put(size, 7);
        p.put(note, "n");
        s.commit();
        // After the rename, the old name's value is read through label; the dropped next is gone,
        // and reading it fails like an attribute never defined.
        item.renameAttr("name", "label");
        item.dropAttr("next");
        s.commit();
        AttrString label = s.newAttrString("label");
        assertEquals("a", a.get(label));
        assertEquals("p", p.get(label));
        assertEquals(7, a.get(size));
        assertEquals("n", p.get(note));
        try {
            a.get(next);
            fail();
        } catch (VException e) {
            assertEquals(6012, e.getErrno());
        }
        try {
            item.dropAttr("nosuch");
            fail();
        } catch (VException e) {
            assertEquals(6012, e.getErrno());
        }
        assertEquals("Part", item.subclasses("one")[0].classname());
        assertEquals("Item", s.locateClass("Part").superclasses("one")[0].classname());
        item.createIndex("size", 0);
        // Deleting the same index a second time fails.
        item.deleteIndex("size", 0);
        try {
            item.deleteIndex("size", 0);
            fail();
        } catch (VException e) {
            assertEquals(6013, e.getErrno());
        }
        s.locateClass("Part").renameClass("Piece");
        // Carries Item's evolved attributes to "two", where b below relies on label and size.
        item.synchronizeClass("two", 0);
        s.commit();
        assertEquals("p", p.get(label));
        // Only a counts, since p is an instance of the subclass.
        assertEquals(1, s.instanceCount(item));
        Handle b = s.withDatabase("two").locateClass("Item").makeObject();
        b.put(label, "b");
        b.put(size, 3);
        // Instances go first, then the class; afterwards p is deleted and Item has no subclass
        // left in "one".
        s.locateClass("Piece").dropInstances();
        s.locateClass("Piece").dropClass();
        s.commit();
        assertTrue(p.isDeleted());
        assertEquals(0, item.subclasses("one").length);
    }

    @Test
    public void groupsOfObjects() {
        Handle a = item("one", "a"), b = item("one", "b"), c = item("one", "c"), d = item("one", "d");
        // The chain is a -> b -> c, with d unlinked.
        a.put(next, b);
        b.put(next, c);
        s.commit();
        vector(a, b).groupReadObjects("one", 0, Constants.RLOCK);
        vector(a, b).groupWriteObjects(0);
        // Level 0 follows every link from a, while level 1 stops one link out.
        assertEquals(List.of("a", "b", "c"), namesOf(vector(a).getClosure("one", 0, false, 0)));
        assertEquals(List.of("a", "b"), namesOf(vector(a).getClosure("one", 1, false, 0)));

        a.put(name, "changed");
        // Refreshing replaces the uncommitted change with the stored value.
        vector(a).refreshObjects("one", 0);
        assertEquals("a", a.get(name));

        // Union keeps first-seen order without duplicates, while concat keeps both copies of b.
        assertEquals(List.of("a", "b", "c", "d"), namesOf(vector(a, b).unionWith(vector(b, c, d))));
        assertEquals(List.of("b"), namesOf(vector(a, b).intersectWith(vector(b, c))));
        assertEquals(List.of("a"), namesOf(vector(a, b).diffWith(vector(b, c))));
        assertEquals(List.of("a", "b", "b", "c"), namesOf(vector(a, b).concatWith(vector(b, c))));

        // b and d are deleted and c's change is written, so after the commit "one" holds a and c2.
        vector(b, d).groupDeleteObjects("one");
        c.put(name, "c2");
        vector(c).groupWriteObjects(0);
        vector(c).releaseObjects(0);
        s.commit();
        assertEquals(List.of("a", "c2"), names("one"));

        assertTrue(a.isCached());
        // a stays cached until it is released.
        vector(a).releaseObjects(0);
        assertFalse(a.isCached());
    }

    @Test
    public void timestampsChangedByAnotherSessionFailTheCheck() {
        Handle a = item("one", "a"), b = item("one", "b");
        s.commit();
        // a is read and b is changed, so this session holds a copy of each before the other
        // session writes a.
        a.get(name);
        b.put(name, "mine too");
        // Leaving frees this thread for the other session, and setSession brings this session back
        // afterwards.
        s.leaveSession();
        FundSession other = new FundSession("one", "other");
        // A handle built from a's long form reaches the same object from the other session.
        other.newHandle(a.asLong()).put(other.newAttrString("name"), "theirs");
        other.endSession();
        s.setSession();
        try {
            vector(a, b).checkTimestamps();
            fail();
        } catch (VException e) {
            // Only a fails, because b was changed only by this session.
            assertEquals(4036, e.getErrno());
            assertArrayEquals(new Object[]{a}, e.getTimestampFailedObjects());
        }
        // a change over a copy older than the database's fails too
        a.put(name, "mine");
        try {
            vector(a, b).checkTimestamps();
            fail();
        } catch (VException e) {
            assertArrayEquals(new Object[]{a}, e.getTimestampFailedObjects());
        }
        // after its own commit, the session's next change passes
        s.commit();
        a.put(name, "again");
        vector(a, b).checkTimestamps();
    }

    @Test
    public void attributesByNameAndObjectsAtLoids() {
        ClassHandle item = s.withDatabase("one").locateClass("Item");
        Handle a = item("one", "a");
        // o_ts_timestamp is an ordinary int attribute of Item here: 5 reads back through the
        // attribute looked up by name.
        a.put(ts, 5);
        assertEquals(5, a.get((AttrInt) item.getAttr("o_ts_timestamp")));
        assertEquals("a", a.get((AttrString) item.getAttr("name")));
        assertTrue(item.getAttr("next") instanceof AttrHandle);
        try {
            // Item has no size attribute in this test, so the lookup fails.
            item.getAttr("size");
            fail();
        } catch (VException e) {
            assertEquals(6012, e.getErrno());
        }
        assertFalse(item.isSystem());
        assertTrue(s.locateClass("attribute").isSystem());

        // Three loids past a's, each passed in a different form: as a long, as the string form of
        // a handle and as its byte array form.
        long at = a.asLong() + 4;
        Handle[] made = {item.makeObject(at), item.makeObject(s.newHandle(at + 4).asString()),
                item.makeObject(s.newHandle(at + 8).asByteArray())};
        for (int i = 0; i < made.length; i++) made[i].put(name, "at" + i);
        item("one", "new");
        try {
            // a's own loid is taken, so making an object there fails.
            item.makeObject(a.asLong());
            fail();
        } catch (VException e) {
            assertEquals(9822, e.getErrno());
        }
        s.commit();
        // Handles compare by loid, made[0] < made[1] < made[2], and a handle rebuilt from the
        // string form equals the original.
        assertTrue(made[0].compareTo(made[1]) < 0);
        assertTrue(made[2].compareObject(made[1]) > 0);
        assertEquals(0, made[1].compareTo(s.newHandle(made[1].asString())));
        s.leaveSession();
        FundSession other = new FundSession("one", "other");
        for (int i = 0; i < made.length; i++)
            assertEquals("at" + i, other.newHandle(made[i].asByteArray()).get(other.newAttrString("name")));
        other.endSession();
        s.setSession();
    }

    @Test
    public void logicalDatabase() {
        item("one", "a");
        item("two", "b");
        s.commit();
        s.newLogicalDatabase("both");
        s.addToLogicalDatabase("both", "one");
        s.addToLogicalDatabase("both", "two");
        // A logical database lists the items of each member; removing a member takes its items out
        // of the listing.
        assertEquals(List.of("a", "b"), names("both"));
        s.removeFromLogicalDatabase("both", "one");
        assertEquals(List.of("b"), names("both"));
        s.deleteLogicalDatabase("both");
        try {
            // Once deleted, the logical database can no longer be added to.
            s.addToLogicalDatabase("both", "one");
            fail();
        } catch (VException e) {
            assertEquals(7030, e.getErrno());
        }
    }

    @Test
    public void locksStateAndSavepoints() throws Exception {
        final Handle a = item("one", "a");
        assertTrue(a.isNew());
        s.commit();
        assertFalse(a.isNew());
        a.upgradeLockTo(Constants.WLOCK, 0);
        s.leaveSession();
        FundSession other = new FundSession("one", "other");
        Handle a2 = other.newHandle(a.asLong());
        try {
            // s holds a write lock on a, so even a read lock is refused.
            a2.upgradeLockTo(Constants.RLOCK, 0);
            fail();
        } catch (VException e) {
            assertEquals(2901, e.getErrno());
        }
        other.leaveSession();
        s.setSession();
        // After s commits, the other session gets the write lock it was refused before.
        s.commit();
        s.leaveSession();
        other.setSession();
        a2.upgradeLockTo(Constants.WLOCK, 0);
        other.endSession();
        s.setSession();

        a.markModified();
        assertTrue(a.isDirty());
        a.unmarkModified();
        assertFalse(a.isDirty());

        a.put(name, "before");
        s.savepoint();
        a.put(name, "after");
        Handle b = item("one", "b");
        // Undoing returns to the savepoint: a is back to "before", and b, made after the
        // savepoint, is deleted.
        s.undoSavepoint();
        assertEquals("before", a.get(name));
        assertTrue(b.isDeleted());
        // The commit stores the state left by the undo.
        s.commitAndRetain();
        assertEquals(List.of("before"), names("one"));

        // another thread joins the session, works in it and leaves
        final String[] seen = new String[1];
        Thread t = new Thread() {
            public void run() {
                s.setSession();
                seen[0] = a.get(name);
                s.leaveSession();
            }
        };
        t.start();
        // Joining before the assert makes the other thread's read visible here.
        t.join();
        assertEquals("before", seen[0]);
        s.setThreadOptions(4);
        assertEquals(4, s.getThreadOptions());
        // Unsetting the option set above brings the options back to 0.
        s.unsetThreadOptions(4);
        assertEquals(0, s.getThreadOptions());
    }

    @Test
    public void cacheFiguresFollowTheCachedObjects() {
        // Located before the baseline, so the two new objects are the only change counted.
        s.locateClass("Item");
        int cods = s.getCodCount(0);
        Handle a = item("one", "a"), b = item("one", "b");
        assertEquals(cods + 2, s.getCodCount(0));
        // Here the KB in use equal the count of cached objects.
        assertEquals(s.getCodCount(0), s.cacheFreeMaxKb() - s.cacheFreeKb());
        // Zapping drops both objects from the cache and brings the count back to the baseline.
        vector(a, b).zapObjects();
        assertEquals(cods, s.getCodCount(0));
        assertTrue(s.diskFreeKb() > 0);
        // _putVerbosity returns the previous level, 0 here.
        assertEquals(0, s._putVerbosity(2));
        assertEquals(2, s._getVerbosity());
    }

    List namesOf(HandleVector v) {
        List l = new ArrayList();
        // Reads by index in vector order, so duplicates show.
        for (int i = 0; i < v.size(); i++) l.add(v.handleAt(i).get(name));
        return l;
    }
}
