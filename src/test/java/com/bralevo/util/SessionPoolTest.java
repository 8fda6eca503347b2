/*
 * Checks SessionPool for each session type named by a string: the string picks the class of
 * session made. A session stays with its caller key until freed, after which another key gets the
 * same object back. Each type writes one note to udb, and a new program is expected to read
 * FundSession, ODMGSession and TransSession.
 */
package com.bralevo.util;

import com.bralevo.connector.Notes;
import com.bralevo.fund.FundSession;
import com.bralevo.odmg.ODMGSession;
import com.bralevo.trans.TransSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Properties;

import static org.junit.Assert.*;

/**
 * The util.SessionPool over util.VSessionFactory, for each session type the factory names.
 */
public class SessionPoolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachSessionTypeIsPooledPerCallerAndReused() throws Throwable {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        Notes.database("udb");
        String[] types = {"FundSession", "TransSession", "ODMGSession"};
        Class[] classes = {FundSession.class, TransSession.class, ODMGSession.class};
        for (int i = 0; i < types.length; i++) {
            Properties p = new Properties();
            p.put("sessionName", types[i]);
            // The type string goes both into sessionName and into the constructor. The first
            // session is expected to be named after it with 0 appended, for example FundSession0.
            SessionPool pool = new SessionPool(new String[]{"udb"}, p, null, types[i], null);
            FundSession mine = pool.getSession("me");
            assertEquals(classes[i], mine.getClass());
            assertEquals(types[i] + "0", mine.getSessionName());
            assertSame(mine, pool.getSession("me"));
            FundSession yours = pool.getSession("you");
            assertNotSame(mine, yours);
            Notes.add(yours, types[i]);
            yours.commit();
            pool.freeSession("you");
            // The session freed by you is handed to them, so freeing keeps a session for reuse
            // instead of ending it.
            assertSame(yours, pool.getSession("them"));
            pool.freeSession("them");
            pool.freeSession("me");
            // terminate is expected to end every session the pool made, both the one freed and the
            // one still held.
            pool.terminate();
            assertFalse(mine.isActive() || yours.isActive());
        }
        assertEquals("FundSession\nODMGSession\nTransSession\n", Notes.inNewProgram("udb"));
    }
}
