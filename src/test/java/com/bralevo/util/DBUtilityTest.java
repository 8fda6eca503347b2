/*
 * Drives each DBUtility job the way a program would, in a fresh temporary folder per test. Helpers
 * make and create databases, open sessions from Properties with an optional user, and store named
 * objects of class P through a short-lived session. They also turn any VException into its errno,
 * so a refusal can be asserted in one line. Listings, modes, users, profiles, replicas, schema
 * files, comparisons, ids and licence checks are each checked by their effect on later calls.
 */
package com.bralevo.util;

import com.bralevo.Info;
import com.bralevo.fund.AttrBuilder;
import com.bralevo.fund.AttrString;
import com.bralevo.fund.FundSession;
import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;
import com.bralevo.license.License;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The administration API on the stand-in: each job through DBUtility, as a program calls it.
 */
public class DBUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void folder() {
        // dbPath reports this folder, so each test starts with no databases.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
    }

    static void create(String db) {
        DBUtility.makeDB(db, new Properties());
        DBUtility.createDB(db);
    }

    static FundSession session(String db, String user, String password) {
        Properties p = new Properties();
        p.put("database", db);
        // Without a user, no user name or password is passed at all.
        if (user != null) {
            p.put("userName", user);
            p.put("userPassword", password);
        }
        return new FundSession(p);
    }

    /** Stores objects of class P with these names, defining P first if it isn't. */
    static void store(String db, String... names) {
        FundSession s = session(db, null, null);
        AttrString name = s.newAttrString("name");
        // P is defined only when locating it fails as undefined, so repeated calls add objects to
        // the one class.
        if (errno(() -> s.locateClass("P")) == 6002)
            s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(name)}).defineClass("P");
        for (int i = 0; i < names.length; i++)
            s.locateClass("P").makeObject().put(name, names[i]);
        // Ending the session is enough for later sessions and tools to find the objects, as the
        // tests below rely on.
        s.endSession();
    }

    static List names(DBListInfo[] l) {
        List v = new ArrayList();
        for (int i = 0; i < l.length; i++) v.add(l[i].getDBName());
        return v;
    }

    /**
     * Returns 0 when r throws nothing; exceptions other than VException pass through.
     */
    static int errno(Runnable r) {
        try {
            r.run();
        } catch (VException e) {
            return e.getErrno();
        }
        return 0;
    }

    File file(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        // Uses the platform charset; the texts written here are plain ASCII.
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void databasesMadeCopiedAndRemovedComeAndGoInTheList() {
        create("a");
        DBUtility.makePDB("b");
        assertEquals(List.of("a", "b"), names(DBUtility.dbList()));
        // The personal database b appears in the full list but not in the directory listing.
        assertEquals(List.of("a"), names(DBUtility.dbListInBralevoDBDirectory()));
        store("a", "Ann");
        DBUtility.copyDB("a", "c", new Properties());
        assertEquals(List.of("a", "b", "c"), names(DBUtility.dbList()));
        DBUtility.removeDB("a", new Properties());
        DBUtility.removeDB("b", new Properties());
        // Converting c with -n d leaves d as the only database, with Ann still in it.
        DBUtility.convertDB("c", props("-n", "d"));
        assertEquals(List.of("d"), names(DBUtility.dbList()));
        FundSession s = session("d", null, null);
        assertTrue(s.locateClass("P").select(s.newAttrString("name").eq("Ann")).hasMoreHandles());
        s.endSession();

        // d exists, so making it again fails; a was removed, so removing it again fails too.
        assertEquals(7002, errno(() -> DBUtility.makeDB("d", new Properties())));
        assertEquals(7001, errno(() -> DBUtility.removeDB("a", new Properties())));
    }

    @Test
    public void aStoppedDatabaseRefusesSessionsTillStarted() {
        create("a");
        FundSession s = session("a", null, null);
        // A database with an open session cannot be stopped, and once stopped it refuses new
        // sessions until it is started.
        assertEquals(7207, errno(() -> DBUtility.stopDB("a")));
        s.endSession();
        DBUtility.stopDB("a");
        assertEquals(7004, errno(() -> session("a", null, null)));
        DBUtility.startDB("a");
        session("a", null, null).endSession();
    }

    @Test
    public void listingsTellOwnerTypeModeSessionsAndVersion() {
        create("a");
        DBUtility.makePDB("b");
        String me = System.getProperty("user.name");
        DBListInfo[] b = DBUtility.namedDBInfo("b");
        assertEquals("personal " + me, b[0].getDBType() + " " + b[0].getDBOwner());
        // a and b both belong to the current user, while a name that owns nothing gets an empty
        // list.
        assertEquals(2, DBUtility.dbListOwnedBy(me).length);
        assertEquals(0, DBUtility.dbListOwnedBy(me + "x").length);

        assertEquals(0, DBUtility.activedbList("").length);
        FundSession s = session("a", null, null);
        ActiveDatabaseInfo[] active = DBUtility.activedbList("");
        // The "+" makes the assert fail if more than one database is active.
        assertEquals("a", active[0].getDBName() + (active.length > 1 ? "+" : ""));
        s.endSession();
        assertEquals(0, DBUtility.activedbList("").length);

        assertEquals("Database is in multi-user mode ...", DBUtility.dbInfo("a", "-p"));
        assertEquals("Database is in read-only mode ...", DBUtility.dbInfo("a", "-r"));
        assertEquals("mode is 7", DBUtility.namedDBMode("a"));
        assertEquals("8.0.1", Info.getVersionNumber("odbms"));
        // dbPath gives the folder set in the property.
        assertEquals(tmp.getRoot().getAbsolutePath(), DBUtility.dbPath());
    }

    @Test
    public void databaseModesAdmitAndRefuse() {
        create("a");
        // -r makes the database read-only, so storing fails; -0 refuses sessions altogether; -m
        // lets store succeed again.
        DBUtility.dbInfo("a", "-r");
        assertEquals(7007, errno(() -> store("a", "Ann")));
        DBUtility.dbInfo("a", "-0");
        assertEquals(7005, errno(() -> session("a", null, null)));
        DBUtility.dbInfo("a", "-m");
        store("a", "Ann");
    }

    @Test
    public void usersAddedOpenSessionsRemovedOnesDont() {
        create("a");
        DBUtility.addDBUser("a", "ann", "secret", "rw");
        session("a", "ann", "secret").endSession();
        // A wrong password and, later, a removed user are refused alike.
        assertEquals(7011, errno(() -> session("a", "ann", "wrong")));
        DBUtility.changeUserPassword("a", "ann", "secret", "new");
        session("a", "ann", "new").endSession();
        DBUserInfo[] users = DBUtility.getDBUsers("a");
        // The creator is listed first as DBA, then ann as an ordinary user.
        assertEquals(System.getProperty("user.name") + " DBA, ann user", users[0].getUserName() + " "
                + users[0].getUserType() + ", " + users[1].getUserName() + " " + users[1].getUserType());
        DBUtility.removeDBUser("a", "ann");
        assertEquals(7011, errno(() -> session("a", "ann", "new")));

        assertFalse(DBUtility.hasPublicAccess("a"));
        DBUtility.addPublicAccess("a");
        assertTrue(DBUtility.hasPublicAccess("a"));
        DBUtility.removePublicAccess("a");
        assertFalse(DBUtility.hasPublicAccess("a"));
    }

    @Test
    public void aProtectedDatabaseNeedsTheDbaPassword() {
        DBUtility.makeDB("a", props("-password", "pw"));
        DBUtility.createDB("a", "pw");
        // With a DBA password set, dbInfo fails unless the options carry the password.
        assertEquals(2800, errno(() -> DBUtility.dbInfo("a", "-p")));
        assertEquals("Database is in multi-user mode ...", DBUtility.dbInfo("a", "-p -password pw"));
        // Only the DBA is a user of a.
        assertEquals(1, DBUtility.getDBUsers("a").length);
        assertEquals(2800, errno(() -> DBUtility.addDBUser("a", "ann", "x", "rw", "wrong")));
    }

    static Properties props(String... kv) {
        Properties p = new Properties();
        // Takes alternating keys and values, so kv needs an even length.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void profilesWrittenReadBackChanged() {
        create("a");
        BEProfile be = DBUtility.getBEProfile("a");
        // A fresh database's extent size is 2.
        assertEquals(2, be.getExtentSize());
        be.setExtentSize(8);
        be.addDatavol("v1", "5M", "/data/v1");
        DBUtility.writeBEProfile(be);
        DBUtility.addVol("a", "v2", "/data/v2", "7M", "2", false);
        be = DBUtility.getBEProfile("a");
        assertEquals(8, be.getExtentSize());
        // Volumes read back as name -> size, two spaces, path, whether added through the profile
        // or through addVol.
        assertEquals(props("v1", "5M  /data/v1", "v2", "7M  /data/v2"), be.getDataVolumes());

        FEProfile fe = DBUtility.getFEProfile("a");
        fe.setAlias("other", "a");
        DBUtility.writeFEProfile(fe);
        // The alias written through the FE profile reads back on the next get.
        assertEquals(props("other", "a"), DBUtility.getFEProfile("a").getAliases());
    }

    @Test
    public void aReplicaGetsTheCommitsTillItIsRemoved() {
        create("a");
        store("a", "Ann");
        DBUtility.createReplica("a", "r", false);
        store("a", "Bob");
        // Bob, stored in a after the replica was made, reaches r, so the two still compare equal.
        assertEquals(0, DBUtility.compareDBs("a", "r", new Properties()).getStatus());
        store("r", "Cy");
        // Writes through r keep them equal as well.
        assertEquals(0, DBUtility.compareDBs("a", "r", new Properties()).getStatus());
        assertEquals(2, DBUtility.compareDb("a", null, new Properties()).length);
        DBUtility.removeReplicaForce("r");
        assertEquals(List.of("a"), names(DBUtility.dbList()));
        store("a", "Dan");
        assertEquals(1, DBUtility.compareDb("a", null, new Properties()).length);
    }

    @Test
    public void schemaFromAFileDefinedEvolvedRenamedAndForced() throws Exception {
        create("a");
        // In the schema format, a class line may add ": Super", indented lines give an attribute
        // name and type, and "#" starts a comment.
        DBUtility.defineSchema("a", file("s1", "# people\nclass P\n  name char -1\n  age o_4b\nclass E : P\n  boss P\n").getPath());
        // Defining the same classes a second time fails.
        assertEquals(6003, errno(() -> DBUtility.defineSchema("a", new File(tmp.getRoot(), "s1").getPath())));
        FundSession s1 = session("a", null, null);
        Handle ann = s1.locateClass("E").makeObject();
        ann.put(s1.newAttrString("name"), "Ann");
        ann.put(s1.newAttrInt("age"), 52);
        s1.endSession();

        // P in s2 keeps name, adds born and lacks age, so age is gone afterwards; the rename file
        // then renames P to Q and its name to label.
        DBUtility.evolveSchema("a", file("s2", "class P\n  name char -1\n  born o_8b\n").getPath());
        DBUtility.renameSchema("a", file("r", "rename P Q\nrename Q.name label\n").getPath());
        FundSession s = session("a", null, null);
        AttrString label = s.newAttrString("label");
        ann = s.locateClass("E").select(label.eq("Ann")).nextHandle();
        ann.put(s.newAttrLong("born"), 1970L);
        // age was evolved away, so reading it fails like any unknown attribute.
        assertEquals(6012, errno(() -> s.locateClass("E").select(label.eq("Ann")).nextHandle().get(s.newAttrInt("age"))));
        assertEquals(6002, errno(() -> s.locateClass("P")));
        s.endSession();

        // The forced definition replaces the schema, after which Ann is no longer found.
        DBUtility.defineSchemaWithForce("a", file("s3", "class Q\n  label char -1\nclass E : Q\n  pay o_double\n").getPath());
        FundSession t = session("a", null, null);
        assertFalse(t.locateClass("E").select(t.newAttrString("label").eq("Ann")).hasMoreHandles());
        t.endSession();
        String bad = file("bad", "class X\n  a o_4b 3\n").getPath();
        // A line with an extra token after the type is rejected.
        assertEquals(6020, errno(() -> DBUtility.defineSchema("a", bad)));
    }

    @Test
    public void aCopyComparesEqualAndOtherObjectsDifferent() throws Exception {
        create("a");
        store("a", "Ann");
        DBUtility.copyDB("a", "b", new Properties());
        assertEquals(0, DBUtility.compareDBs("a", "b", new Properties()).getStatus());
        store("b", "Bob");
        store("a", "Cy");
        FundSession s = session("b", null, null);
        // Renames the Ann that b got from the copy, so that object differs by value.
        s.locateClass("P").select().nextHandle().put(s.newAttrString("name"), "Anna");
        s.endSession();
        DBCompareResult r = DBUtility.compareDBs("a", "b", new Properties());
        File report = new File(tmp.getRoot(), "report");
        // There are three differences: Cy only in a, Bob only in b, and Ann renamed in b. The
        // report has one line for each, with loid and class.
        assertEquals(3, DBUtility.compareDBsAdvanced("a", "b", new Properties(), report.getPath()));
        assertEquals("only in a: " + r.getLoidsDB1().get(0) + " P\nonly in b: " + r.getLoidsDB2().get(0)
                + " P\ndiffers: " + r.getLoidsByValue().get(0) + " P\n", new String(Files.readAllBytes(report.toPath())));
    }

    @Test
    public void fullTextSearchToolStateIsReported() {
        create("a");
        assertEquals("replication disabled\npolling disabled", DBUtility.ftstoolgetReplicationStatus("a").toString());
        DBUtility.ftstoolEnablePolling("a", props("-p", "3"));
        DBUtility.ftstoolEnable("a");
        // Enabling polling with -p 3 sets the priority shown in the status.
        assertEquals("replication enabled\npolling enabled, priority 3", DBUtility.ftstoolgetReplicationStatus("a").toString());
    }

    @Test
    public void idsAreSetAndUnique() {
        create("a");
        create("b");
        DBUtility.setDBID("a", 42);
        assertEquals(42, DBUtility.dbid("a", new Properties()));
        // 42 is already a's id, so b cannot take it.
        assertEquals(7016, errno(() -> DBUtility.setDBID("b", 42)));
    }

    @Test
    public void theLicenceCheckAlwaysRefuses() {
        // Every licence call here is refused or returns nothing.
        assertEquals(7185, errno(() -> License.licCheck("ODBMS", 8, 0, "localhost")));
        assertEquals(7185, errno(() -> License.licCheckDBs("ODBMS", 8, 0, new String[]{"a"})));
        assertNull(License.licDetails("ODBMS", 8, 0, "localhost"));
        assertEquals(7185, errno(() -> com.bralevo.internal.nlicense.License.getLicense("localhost")));
    }
}
