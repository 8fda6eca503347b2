/*
 * Drives XA branches through a Narayana transaction manager: one transaction enlists both the
 * managed XA factory's resource on xdb and a standalone VXAResource over the test's own session on
 * xdb2, so both commit or both roll back. A second program, run from main, prepares two branches
 * on rdb and exits; the test then recovers them by rebuilding the same Xids, commits one and rolls
 * back the other. All tests share one temporary folder and one manager set up once.
 */
package com.bralevo.connector;

import com.bralevo.RunJava;
import com.bralevo.connector.jvi.cci.VConnection;
import com.bralevo.connector.jvi.spi.JviXATxManagedConnectionFactoryImpl;
import com.bralevo.fund.FundSession;
import com.bralevo.trans.TransSession;
import com.bralevo.xa.SessionPool;
import com.bralevo.xa.VXAResource;
import com.bralevo.xa.VXid;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.resource.spi.ManagedConnection;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;
import java.io.File;
import java.util.Properties;

import static org.junit.Assert.*;

/**
 * XA branches of the managed XA factory and of the standalone VXAResource, driven by a
 * transaction manager (Narayana), and prepared branches recovered by a later program.
 */
public class XaTest {

    /**
     * Static, because the databases and the manager's log live for the whole class and are set up
     * once in transactionManager.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    static TransactionManager tm;

    @BeforeClass
    public static void transactionManager() {
        // These system properties are set before the manager is first obtained, as Narayana reads
        // its object store location from them; both spellings point at the same log folder.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        String log = new File(tmp.getRoot(), "transactions").getPath();
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", log);
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", log);
        System.setProperty("CoordinatorEnvironmentBean.transactionStatusManagerEnable", "false");
        System.setProperty("org.jboss.logging.provider", "jdk");
        tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
        Notes.database("xdb");
        Notes.database("xdb2");
    }

    /** A program's own session, given to its VXAResource as the pool of one. */
    static SessionPool poolOf(final FundSession s) {
        // Every get, keyed or not, returns the one session after making it current with
        // setSession; release calls leaveSession on it.
        return new SessionPool() {
            public FundSession get() {
                s.setSession();
                return s;
            }
            public FundSession get(Object key) {
                return get();
            }
            public void release(FundSession session) {
                session.leaveSession();
            }
        };
    }

    @Test
    public void branchesOfOneTransactionCommitOrRollBackTogether() throws Exception {
        JviXATxManagedConnectionFactoryImpl mcf = new JviXATxManagedConnectionFactoryImpl();
        mcf.setConnectionURL("xdb");
        // the second transaction starts with a clean cache
        mcf.setZapThreshold("NUMTX=1");
        // One managed connection serves both transactions; cleanup after each one readies it for
        // the next.
        ManagedConnection mc = mcf.createManagedConnection(null, null);
        Properties p = new Properties();
        p.put("database", "xdb2");
        p.put("options", "16778240");
        FundSession own = new TransSession(p);
        XAResource standalone = new VXAResource(poolOf(own));
        // Pass 0 writes "committed" to both databases and commits; pass 1 writes "rolled back" and
        // rolls back, so each database ends with the one committed note.
        for (int i = 0; i < 2; i++) {
            String text = i == 0 ? "committed" : "rolled back";
            tm.begin();
            tm.getTransaction().enlistResource(mc.getXAResource());
            VConnection c = (VConnection) mc.getConnection(null, null);
            Notes.add(c.getSession(), text);
            c.close();
            tm.getTransaction().enlistResource(standalone);
            // The pool's get also calls setSession, but it is only reached through the resource,
            // so the own session is made current here before it is written to directly.
            own.setSession();
            Notes.add(own, text);
            if (i == 0) tm.commit(); else tm.rollback();
            mc.cleanup();
        }
        mc.destroy();
        assertEquals("committed\n", Notes.inNewProgram("xdb"));
        assertEquals("committed\n", Notes.inNewProgram("xdb2"));
    }

    static Xid xid(int n) {
        // The data bytes carry n twice, so xid(1) and xid(2) differ, while two calls with the same
        // n give equal identifiers that a later program can rebuild.
        byte[] data = {(byte) n, 1, 2, (byte) n, 3};
        return new VXid(7, 3, 2, data);
    }

    /** Run in a second program: prepares two branches and ends without committing either. */
    public static void main(String[] args) throws Exception {
        VXAResource r = new VXAResource(args[0]);
        for (int n = 1; n <= 2; n++) {
            r.start(xid(n), XAResource.TMNOFLAGS);
            // The pool keyed by the Xid gives the session of that branch, so each note belongs to
            // its own branch.
            Notes.add(r.getSessionPool().get(xid(n)), "branch " + n);
            r.end(xid(n), XAResource.TMSUCCESS);
            System.out.println(r.prepare(xid(n)));
        }
        // Exiting without commit or rollback leaves both branches prepared; the test prints each
        // prepare result, expected to be XA_OK, 0.
        System.exit(0);
    }

    @Test
    public void preparedBranchesWaitForTheirOutcomeAcrossPrograms() throws Exception {
        Notes.database("rdb");
        RunJava run = RunJava.run(tmp.getRoot(), XaTest.class.getName(), "rdb");
        assertEquals(run.out, "0\n0\n", run.out);
        // Prepared but undecided notes are not visible to a new program.
        assertEquals("", Notes.inNewProgram("rdb"));
        VXAResource r = new VXAResource("rdb");
        // Passing both start and end flags does the whole recovery scan in one call.
        Xid[] prepared = r.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN);
        assertEquals(2, prepared.length);
        r.commit(xid(1), false);
        r.rollback(xid(2));
        assertEquals(0, r.recover(XAResource.TMSTARTRSCAN | XAResource.TMENDRSCAN).length);
        try {
            // After its rollback xid(2) is no longer known to the resource, so committing it fails
            // with XAER_NOTA.
            r.commit(xid(2), false);
            fail();
        } catch (XAException e) {
            assertEquals(XAException.XAER_NOTA, e.errorCode);
        }
        assertEquals("branch 1\n", Notes.inNewProgram("rdb"));
    }
}
