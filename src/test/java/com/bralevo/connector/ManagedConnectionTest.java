/*
 * Drives the local-transaction and no-transaction managed connection factories as an application
 * server would. They are used directly through the SPI, and also through a ConnectionFactory
 * backed by the lambda ConnectionManager below, which records each managed connection in mcs so
 * the test can clean up and destroy it. Before each test a mdb database is made in a fresh store
 * folder. Each test stores notes through Notes and checks with Notes.inNewProgram that only
 * committed notes come back.
 */
package com.bralevo.connector;

import com.bralevo.connector.jvi.cci.VConnection;
import com.bralevo.connector.jvi.spi.JviLocalTxManagedConnectionFactoryImpl;
import com.bralevo.connector.jvi.spi.JviNoTxManagedConnectionFactoryImpl;
import com.bralevo.fund.FundSession;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The managed connection factories with local transactions and with none, driven as an
 * application server drives them.
 */
public class ManagedConnectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** the managed connections that the server below created */
    List mcs = new ArrayList();

    /**
     * Plays the server: makes a managed connection for the factory, keeps it in mcs and gives the
     * application its connection handle.
     */
    ConnectionManager server = (mcf, info) -> {
        ManagedConnection mc = mcf.createManagedConnection(null, info);
        mcs.add(mc);
        return mc.getConnection(null, info);
    };

    @Before
    public void database() {
        // Set before Notes.database so that mdb is made in this test's folder.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        Notes.database("mdb");
    }

    @Test
    public void localTransactionsOfTheServerAndOfTheApplication() throws Exception {
        JviLocalTxManagedConnectionFactoryImpl mcf = new JviLocalTxManagedConnectionFactoryImpl();
        mcf.setConnectionURL("mdb");
        // the second transaction of a session commits with a clean cache
        mcf.setZapThreshold("NUMTX=1");
        ManagedConnection mc = mcf.createManagedConnection(null, null);
        LocalTransaction spi = mc.getLocalTransaction();
        spi.begin();
        VConnection c = (VConnection) mc.getConnection(null, null);
        Notes.add(c.getSession(), "spi rolled back");
        // The same managed connection can begin again after a rollback; only the second note
        // should be stored.
        spi.rollback();
        spi.begin();
        Notes.add(c.getSession(), "spi committed");
        spi.commit();
        // cleanup detaches the handle, so using it afterwards fails with 14038.
        mc.cleanup();
        try {
            c.getSession();
            fail();
        } catch (ResourceException e) {
            assertEquals("14038", e.getErrorCode());
        }
        mc.destroy();

        // From here the connection comes through the server lambda, so its managed connection is
        // mcs.get(0), and the application uses the handle's CCI transaction.
        ConnectionFactory cf = (ConnectionFactory) mcf.createConnectionFactory(server);
        VConnection app = (VConnection) cf.getConnection();
        javax.resource.cci.LocalTransaction cci = app.getLocalTransaction();
        cci.begin();
        Notes.add(app.getTransSession(), "cci committed");
        cci.commit();
        cci.begin();
        Notes.add(app.getTransSession(), "cci rolled back");
        cci.rollback();
        try {
            // No transaction was begun after the rollback, so this commit is refused with 14020.
            cci.commit();
            fail();
        } catch (ResourceException e) {
            assertEquals("14020", e.getErrorCode());
        }
        // Closing the handle leaves the managed connection alive; the test then cleans it up and
        // destroys it as a server would.
        app.close();
        ((ManagedConnection) mcs.get(0)).cleanup();
        ((ManagedConnection) mcs.get(0)).destroy();
        // Only the two committed notes appear, one from each way of driving the transaction.
        assertEquals("cci committed\nspi committed\n", Notes.inNewProgram("mdb"));
    }

    @Test
    public void sharedSessionCommitsAtTheThresholdWhileAHandleIsOpen() throws Exception {
        JviLocalTxManagedConnectionFactoryImpl mcf = new JviLocalTxManagedConnectionFactoryImpl();
        mcf.setConnectionURL("mdb");
        mcf.setSessionType("SHARED_SESSION");
        // NUMTX=0 with a shared session: the commit must store the note while the handle c is
        // still open.
        mcf.setZapThreshold("NUMTX=0");
        ManagedConnection mc = mcf.createManagedConnection(null, null);
        VConnection c = (VConnection) mc.getConnection(null, null);
        LocalTransaction spi = mc.getLocalTransaction();
        spi.begin();
        Notes.add(c.getSession(), "shared committed");
        spi.commit();
        // Checked before cleanup, so the commit alone made the note visible.
        assertEquals("shared committed\n", Notes.inNewProgram("mdb"));
        mc.cleanup();
        mc.destroy();
    }

    @Test
    public void noTransactionsFactoryLeavesTheSessionToTheApplication() throws Exception {
        JviNoTxManagedConnectionFactoryImpl mcf = new JviNoTxManagedConnectionFactoryImpl();
        mcf.setConnectionURL("mdb");
        // With FUNDSESSION the application attaches and commits the FundSession from its handle by
        // itself.
        mcf.setSessionType("FUNDSESSION");
        VConnection c = (VConnection) ((ConnectionFactory) mcf.createConnectionFactory(server)).getConnection();
        ManagedConnection mc = (ManagedConnection) mcs.get(0);
        try {
            // This factory gives no local transaction on either the SPI or the CCI side; both fail
            // with 14013.
            mc.getLocalTransaction();
            fail();
        } catch (NotSupportedException e) {
            assertEquals("14013", e.getErrorCode());
        }
        try {
            c.getLocalTransaction();
            fail();
        } catch (NotSupportedException e) {
            assertEquals("14013", e.getErrorCode());
        }
        FundSession s = c.getSession();
        s.setSession();
        Notes.add(s, "no tx");
        s.commit();
        c.close();
        mc.cleanup();
        mc.destroy();
        // Destroying the managed connection ends the session that the handle gave out.
        assertFalse(s.isActive());
        assertEquals("no tx\n", Notes.inNewProgram("mdb"));
    }
}
