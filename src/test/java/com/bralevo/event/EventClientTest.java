/*
 * Tests event delivery from a separate event daemon program to EventClient channels and to a
 * session's own initen, defineevent and readevent calls. Before the class runs, the daemon is
 * started on a free loopback port, the test waits for its "listening" line, and its address is
 * published in a system property that this JVM's sessions use when they commit or raise events.
 * Each test gets a fresh database with classes Emp and Dept, the session s and a client; listener
 * callbacks push "who what raiser" strings onto heard, which take drains with a timeout and sorts,
 * and the client is shut down after each test.
 */
package com.bralevo.event;

import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.ClassHandle;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.util.DBUtility;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/**
 * EventClient, and a session's own event calls (initen, defineevent, readevent), against the
 * event daemon stand-in, started here on a free loopback port; the database stand-in tells it
 * what this JVM's commits and raised events do.
 */
public class EventClientTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static Process daemon;
    static int daemonPort;
    /**
     * Counts the tests run so far, giving each its own database edb1, edb2 and so on, so channels
     * and events of one test never reach another.
     */
    static int dbs;

    String db;
    FundSession s;
    AttrString name;
    ClassHandle emp, dept;
    EventClient client;
    /** what the listeners heard, as "who what raiser", and the events themselves */
    BlockingQueue heard = new LinkedBlockingQueue();
    List events = Collections.synchronizedList(new ArrayList());

    @BeforeClass
    public static void daemon() throws Exception {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        daemonPort = freePort();
        // The daemon runs on this JVM's classpath and gets the directory as a -D flag, so it sees
        // the same databases as the tests.
        daemon = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Dbralevo.standin.dir=" + tmp.getRoot().getPath(), "com.bralevo.event.EventDaemonStandIn",
                String.valueOf(daemonPort)).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // it says so once it listens
        assertTrue(new BufferedReader(new InputStreamReader(daemon.getInputStream())).readLine().contains("listening"));
        System.setProperty("bralevo.standin.eventd", "localhost:" + daemonPort);
    }

    @AfterClass
    public static void noDaemon() {
        // Cleared before the daemon goes, so nothing later in this JVM is pointed at a port where
        // nothing listens.
        System.clearProperty("bralevo.standin.eventd");
        daemon.destroy();
    }

    static int freePort() throws Exception {
        // Port 0 asks the system for any free port; closing the socket frees it again for the
        // caller to use.
        ServerSocket ss = new ServerSocket(0);
        int port = ss.getLocalPort();
        ss.close();
        return port;
    }

    @Before
    public void database() throws Exception {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        db = "edb" + (++dbs);
        DBUtility.makeDB(db, new Properties());
        DBUtility.createDB(db);
        s = new FundSession(db);
        name = s.newAttrString("name");
        emp = s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(name)}).defineClass("Emp");
        dept = s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(name)}).defineClass("Dept");
        // The class definitions are committed before any channel names Emp or Dept.
        s.commit();
        client = client();
    }

    @After
    public void end() {
        client.shutdown();
        if (s.isActive()) s.endSession();
    }

    EventClient client() throws Exception {
        // Each call takes a new free local port, so the two clients opened in one test never share
        // one.
        return new EventClient("localhost", daemonPort, "localhost", freePort(), db);
    }

    Handle make(ClassHandle cls, String n) {
        // The new object is not committed here; the caller commits.
        Handle h = cls.makeObject();
        h.put(name, n);
        return h;
    }

    void heard(String what, BralevoEventObject e) {
        events.add(e);
        heard.add(what + " " + e.getRaiserLoid());
    }

    /** The next n things heard, sorted by who heard them (in order for each). */
    String take(int n) throws Exception {
        List l = new ArrayList();
        for (int i = 0; i < n; i++) {
            // Each item waits up to ten seconds; the failure message shows what did arrive.
            Object o = heard.poll(10, TimeUnit.SECONDS);
            assertNotNull("heard only " + l, o);
            l.add(o);
        }
        // Only the first word, the listener's name, is compared, and Collections.sort is stable,
        // so "bobs created" sorts before "emps created" while "marker begin" and "marker end" keep
        // their arrival order.
        Collections.sort(l, (a, b) -> ((String) a).split(" ")[0].compareTo(((String) b).split(" ")[0]));
        return String.join("\n", l);
    }

    class ClassEar implements ClassEventListener {
        String who;
        ClassEar(String who) { this.who = who; }
        public void instanceCreated(BralevoEventObject e) { heard(who + " created", e); }
        public void instanceDeleted(BralevoEventObject e) { heard(who + " deleted", e); }
        public void instanceModified(BralevoEventObject e) { heard(who + " modified", e); }
    }

    class ObjectEar implements ObjectEventListener {
        String who;
        ObjectEar(String who) { this.who = who; }
        public void objectDeleted(BralevoEventObject e) { heard(who + " objdeleted", e); }
        public void objectModified(BralevoEventObject e) { heard(who + " objmodified", e); }
    }

    class MarkerEar implements TransactionMarkerEventListener {
        public void beginTransaction(BralevoEventObject e) { heard("marker begin", e); }
        public void endTransaction(BralevoEventObject e) { heard("marker end", e); }
    }

    class UserEar implements UserEventListener {
        String who;
        UserEar(String who) { this.who = who; }
        public void userEvent(BralevoEventObject e) {
            // Heard as name, event type, raiser info in brackets and definer loid, with the raiser
            // loid appended by heard.
            heard(who + " " + e.getEventType() + " [" + e.getRaiserInfo() + "] " + e.getDefinerLoid(), e);
        }
    }

    @Test
    public void classObjectAndQueryChannelsHearWhatCommitsDoToTheirObjects() throws Exception {
        Handle ann = make(emp, "Ann");
        // Ann is committed before any channel exists, so her creation is never heard.
        s.commit();
        ClassChannelBuilder byClass = new ClassChannelBuilder("Emp");
        // The class channel also carries the transaction markers, which MarkerEar hears with
        // raiser "0.0".
        byClass.addEventType(EventTypes.BEGIN_TRANSACTION);
        byClass.addEventType(EventTypes.END_TRANSACTION);
        EventChannel emps = client.newChannel("emps", byClass);
        emps.addBralevoEventListener(new ClassEar("emps"));
        emps.addBralevoEventListener(new MarkerEar());
        client.newChannel("ann", new ObjectChannelBuilder(new Object[]{ann})).addBralevoEventListener(new ObjectEar("ann"));
        client.newChannel("bobs", new QueryChannelBuilder("select selfoid from Emp where name = 'Bob'"))
                .addBralevoEventListener(new ClassEar("bobs"));

        Handle bob = make(emp, "Bob");
        // No channel is on Dept, so creating Sales is heard by no one.
        make(dept, "Sales");
        s.commit();
        String a = ann.asString(), b = bob.asString();
        // Four items: the query channel and the class channel each hear Bob created, then the two
        // markers; Ann's object channel hears nothing, as Ann is unchanged.
        assertEquals("bobs created " + b + "\nemps created " + b + "\nmarker begin 0.0\nmarker end 0.0", take(4));
        for (int i = 0; i < events.size(); i++) {
            BralevoEventObject e = (BralevoEventObject) events.get(i);
            if (e.getEventType() == EventTypes.INSTANCE_CREATED) assertEquals("Bob", e.getRaiserHandle(s).get(name));
        }

        ann.put(name, "Ann B");
        // Putting Bob's unchanged name still counts as a modification, heard by the query channel.
        bob.put(name, "Bob");
        s.commit();
        assertEquals("ann objmodified " + a + "\nbobs modified " + b + "\nemps modified " + a + "\nemps modified " + b
                + "\nmarker begin 0.0\nmarker end 0.0", take(6));

        ann.deleteObject();
        bob.deleteObject();
        s.commit();
        // Deleting Bob is still heard by the query channel that matched him.
        assertEquals("ann objdeleted " + a + "\nbobs deleted " + b + "\nemps deleted " + a + "\nemps deleted " + b
                + "\nmarker begin 0.0\nmarker end 0.0", take(6));
        // Nothing more may arrive within 300 milliseconds, so no channel heard an event twice.
        assertNull(heard.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void raisedUserEventReachesTheUserListenersOfTheChannelsThatCarryIt() throws Exception {
        Handle ann = make(emp, "Ann");
        Handle sales = make(dept, "Sales");
        s.commit();
        ObjectChannelBuilder onAnn = new ObjectChannelBuilder(new Object[]{ann});
        onAnn.addEventType(100);
        client.newChannel("ann", onAnn).addBralevoEventListener(new UserEar("ann"));
        ClassChannelBuilder onDepts = new ClassChannelBuilder("Dept");
        // After these two calls the channel carries types 150 and 250, as the raises below show.
        onDepts.addEventTypeRange(200, 150);
        // a range that starts where the last one ends
        onDepts.addEventTypeRange(200, 250);
        client.newChannel("depts", onDepts).addBralevoEventListener(new UserEar("depts"));

        // The first handle is the definer, matched against the channel's objects, and the second
        // the raiser.
        client.raiseEvent(ann, sales, 100, "hello there");
        assertEquals("ann 100 [hello there] " + ann.asString() + " " + sales.asString(), take(1));
        BralevoEventObject e = (BralevoEventObject) events.get(0);
        assertEquals("Ann", e.getDefinerHandle(s).get(name));
        assertEquals("Sales", e.getRaiserHandle(s).get(name));
        assertTrue(e.getTransactionIdAsLong(s) != 0);

        // not carried by "ann", and "depts" is on another class
        client.raiseEvent(ann, ann, 101, "not carried");
        // Had type 101 reached either channel it would be first in the queue, so this single take
        // also shows it was not delivered.
        client.raiseEvent(sales, ann, 150, "");
        assertEquals("depts 150 [] " + sales.asString() + " " + ann.asString(), take(1));
        client.raiseEvent(sales, ann, 250, "");
        assertEquals("depts 250 [] " + sales.asString() + " " + ann.asString(), take(1));
    }

    @Test
    public void disabledChannelDeliversNothingUntilEnabled() throws Exception {
        EventChannel emps = client.newChannel("emps", new ClassChannelBuilder("Emp"));
        emps.addBralevoEventListener(new ClassEar("emps"));
        // While disabled, Ann's creation is dropped rather than queued: after enable only Bob's is
        // heard.
        emps.disable();
        make(emp, "Ann");
        s.commit();
        emps.enable();
        Handle bob = make(emp, "Bob");
        s.commit();
        assertEquals("emps created " + bob.asString(), take(1));
    }

    @Test
    public void channelsAreJoinedLeftAndDeletedByName() throws Exception {
        client.newChannel("emps", new ClassChannelBuilder("Emp")).addBralevoEventListener(new ClassEar("first"));
        try {
            // A second channel under a used name is refused, even on another class.
            client.newChannel("emps", new ClassChannelBuilder("Dept"));
            fail();
        } catch (ChannelException e) {
            assertTrue(e.getDescription().contains("already exists"));
        }
        try {
            // A query on an unknown class is refused at creation, and the description names the
            // class.
            client.newChannel("bad", new QueryChannelBuilder("select selfoid from Nobody"));
            fail();
        } catch (ChannelException e) {
            assertTrue(e.getDescription(), e.getDescription().contains("Nobody"));
        }
        EventClient other = client();
        try {
            // The second client joins the existing channel by name and adds its own listener, so
            // both hear Ann's creation.
            other.getChannel("emps").addBralevoEventListener(new ClassEar("second"));
            Handle ann = make(emp, "Ann");
            s.commit();
            assertEquals("first created " + ann.asString() + "\nsecond created " + ann.asString(), take(2));

            // Leaving detaches only the other client; the channel stays and its first listener
            // still hears Bob.
            other.removeFromChannel("emps");
            Handle bob = make(emp, "Bob");
            s.commit();
            assertEquals("first created " + bob.asString(), take(1));

            // Deleting the channel removes it for every client, so the other sees null and a
            // second delete by name fails.
            client.getChannel("emps").delete();
            assertNull(other.getChannel("emps"));
            try {
                client.deleteChannel("emps");
                fail();
            } catch (ChannelException e) {
                assertTrue(e.getDescription().contains("does not exist"));
            }
        } finally {
            // The second client is shut down even when an assertion fails.
            other.shutdown();
        }
    }

    @Test
    public void listenerOfAnotherKindHearsNothingAndAUserEventForItIsAnException() throws Exception {
        ClassChannelBuilder b = new ClassChannelBuilder("Emp");
        b.addEventType(100);
        EventChannel emps = client.newChannel("emps", b);
        emps.addBralevoEventListener(new UserEar("user"));
        emps.addBralevoEventListener(new ObjectEar("object"));
        emps.addBralevoEventListener(new ClassEar("class"));
        Handle ann = make(emp, "Ann");
        s.commit();
        ann.put(name, "Ann B");
        s.commit();
        // Only the class listener hears creations and modifications; the user and object listeners
        // on a class channel get nothing, so each take gets exactly one item.
        assertEquals("class created " + ann.asString(), take(1));
        assertEquals("class modified " + ann.asString(), take(1));

        // Exceptions go onto the same queue as heard events, so take returns them in arrival
        // order.
        client.addExceptionListener(new ExceptionListener() {
            public void exceptionOccurred(Throwable t) {
                heard.add("exception " + t.getMessage());
            }
        });
        client.raiseEvent(ann, ann, 100, "x");
        assertEquals("user 100 [x] " + ann.asString() + " " + ann.asString(), take(1));
        // Handing the user event to a listener of another kind is reported to the exception
        // listener with this message, after the user listener's entry.
        assertEquals("exception Invalid type of listener", take(1));
    }

    @Test
    public void aCommitIsDoneWhenTheDaemonIsDown() throws Exception {
        // A fresh free port has nothing listening, so this commit runs with the daemon
        // unreachable; the finally block puts the real address back.
        System.setProperty("bralevo.standin.eventd", "localhost:" + freePort());
        try {
            make(emp, "Kept");
            s.commit();
        } finally {
            System.setProperty("bralevo.standin.eventd", "localhost:" + daemonPort);
        }
        // The rollback comes after the commit, so it cannot undo Kept, which select still finds.
        s.rollback();
        assertTrue(emp.select().hasMoreHandles());
    }

    /** The session's next event within a second, as "definition transaction type definer raiser [info]". */
    String read() {
        EventMessage m = s.readevent(db, 1, 0);
        assertNotNull(m);
        return m.getChannelName() + " " + m.getTransactionID() + " " + m.getEventType() + " " + m.getLoidDefinedOn()
                + " " + m.getLoidRaisedOn() + " [" + m.getRaiserInfo() + "]";
    }

    @Test
    public void sessionReadsWhatAnotherSessionCommitsAndRaisesOnItsObjectsAndQuery() throws Exception {
        Handle ann = make(emp, "Ann"), bob = make(emp, "Bob"), sales = make(dept, "Sales"), admin = make(dept, "Admin");
        s.commit();
        // The session registers with initen before defineevent; the returned definition id comes
        // back as the channel name of every message read.
        s.initen(db, 0);
        String id = s.defineevent(db, new String[]{ann.asString(), bob.asString()},
                new long[]{EventTypes.OBJECT_MODIFIED, EventTypes.OBJECT_DELETED, 100},
                "select selfoid from Dept where name = $1", new Object[]{"Sales"}, 0, 0, "");
        FundSession w = new FundSession(db);
        try {
            // A rollback ends the transaction, so the next one gets a new id.
            String rolledBack = w.getTransId();
            w.rollback();
            String first = w.getTransId();
            assertNotEquals(rolledBack, first);
            w.newHandle(ann.asString()).put(w.newAttrString("name"), "Ann B");
            w.newHandle(sales.asString()).deleteObject();
            // Sales matches the query's $1 parameter and Admin does not, so only Sales's deletion
            // is read.
            w.newHandle(admin.asString()).deleteObject();
            w.commit();
            String second = w.getTransId();
            w.raiseevent(db, w.newHandle(bob.asString()), w.newHandle(ann.asString()), 100, "raised");
            w.sendeventtodaemon(db, 100, ann.asString(), "sent");
            String a = ann.asString(), b = bob.asString(), d = sales.asString();
            // Events from the first commit carry that transaction's id, the object itself as
            // definer and raiser, and empty info.
            assertEquals(id + " " + first + " " + EventTypes.OBJECT_MODIFIED + " " + a + " " + a + " []", read());
            assertEquals(id + " " + first + " " + EventTypes.OBJECT_DELETED + " " + d + " " + d + " []", read());
            // The event raised after the commit carries the second transaction's id, with Bob as
            // definer and Ann as raiser.
            assertEquals(id + " " + second + " 100 " + b + " " + a + " [raised]", read());
            // An event sent straight to the daemon has raiser "0.0".
            assertEquals(id + " " + second + " 100 " + a + " 0.0 [sent]", read());
            // Neither Admin's deletion nor any other event follows.
            assertNull(s.readevent(db, 1, 300));
        } finally {
            w.endSession();
        }
    }

    @Test
    public void readeventGivesNullWhenNothingCameInItsWait() throws Exception {
        Handle ann = make(emp, "Ann");
        s.commit();
        s.initen(db, 0);
        s.defineevent(db, new String[]{ann.asString()}, new long[]{EventTypes.OBJECT_MODIFIED}, null, null, 0, 0, "");
        long start = System.currentTimeMillis();
        assertNull(s.readevent(db, 1, 0));
        // With nothing to read, readevent waits out the full second before returning null.
        assertTrue(System.currentTimeMillis() - start >= 1000);
    }

    @Test
    public void sessionReadsNoEventOfATypeItDidNotDefine() throws Exception {
        Handle ann = make(emp, "Ann");
        s.commit();
        s.initen(db, 0);
        String id = s.defineevent(db, new String[]{ann.asString()}, new long[]{100}, null, null, 0, 0, "");
        // Type 101 was not defined, nor is OBJECT_MODIFIED, so neither this raise nor the
        // modification below is read.
        s.raiseevent(db, ann, ann, 101, "not defined");
        ann.put(name, "Ann B");
        s.commit();
        s.raiseevent(db, ann, ann, 100, "defined");
        // The transaction id is taken after the commit, the transaction in which the type 100
        // event was raised.
        assertEquals(id + " " + s.getTransId() + " 100 " + ann.asString() + " " + ann.asString() + " [defined]", read());
    }
}
