/*
 * Exercises connections from the non-managed connection factory against a database in a per-test
 * temporary folder: each test opens sessions through VConnection, commits or rolls back notes,
 * closes the handle, and checks through Notes.inNewProgram that a separate program reads back only
 * the committed notes.
 */
package com.bralevo.connector;

import com.bralevo.connector.jvi.cci.VConnection;
import com.bralevo.connector.jvi.nonmanaged.ManagedConnectionFactoryImpl;
import com.bralevo.fund.FundSession;
import com.bralevo.odmg.ODMGSession;
import com.bralevo.trans.TransSession;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;

import static org.junit.Assert.*;

/**
 * A plain program's pooled connections (connector.jvi.nonmanaged).
 */
public class NonManagedConnectionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void databases() {
        // The property must be set before Notes.database runs, so the database is made inside this
        // test's folder, which Notes.inNewProgram later reads back as the second program's
        // directory.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        Notes.database("ndb");
    }

    /**
     * A null session type leaves the factory's default, under which getTransSession succeeds in
     * the first test.
     */
    ConnectionFactory factory(String sessionType) throws ResourceException {
        ManagedConnectionFactoryImpl mcf = new ManagedConnectionFactoryImpl();
        mcf.setDatabaseName("ndb");
        if (sessionType != null) mcf.setSessionType(sessionType);
        return (ConnectionFactory) mcf.createConnectionFactory();
    }

    @Test
    public void committedObjectIsReadBackThroughANewConnection() throws Exception {
        ConnectionFactory cf = factory(null);
        VConnection c = (VConnection) cf.getConnection();
        TransSession s = c.getTransSession();
        Notes.add(s, "kept");
        s.commit();
        // Only "kept" is committed; "dropped" is rolled back, so the second program must list
        // "kept" alone.
        Notes.add(s, "dropped");
        s.rollback();
        c.close();
        try {
            // Once closed, the handle rejects getSession with error code 14023.
            c.getSession();
            fail();
        } catch (ResourceException e) {
            assertEquals("14023", e.getErrorCode());
        }
        VConnection next = (VConnection) cf.getConnection();
        // The new handle hands back the very same TransSession object, so closing a connection
        // returns the session to the factory's pool rather than ending it.
        assertSame(s, next.getTransSession());
        next.close();
        assertEquals("kept\n", Notes.inNewProgram("ndb"));
    }

    @Test
    public void fundAndOdmgSessionTypes() throws Exception {
        // With FUNDSESSION the session's class is exactly FundSession, and getTransSession is
        // refused with code 14014.
        VConnection fund = (VConnection) factory("FUNDSESSION").getConnection();
        FundSession f = fund.getSession();
        assertEquals(FundSession.class, f.getClass());
        try {
            fund.getTransSession();
            fail();
        } catch (ResourceException e) {
            assertEquals("14014", e.getErrorCode());
        }
        Notes.add(f, "fund");
        f.commit();
        fund.close();
        VConnection odmg = (VConnection) factory("ODMGSESSION").getConnection();
        assertTrue(odmg.getTransSession() instanceof ODMGSession);
        Notes.add(odmg.getSession(), "odmg");
        odmg.getSession().commit();
        odmg.close();
        // Notes.list sorts the texts, so "fund" comes before "odmg" whatever order the two
        // sessions committed in.
        assertEquals("fund\nodmg\n", Notes.inNewProgram("ndb"));
    }
}
