/*
 * Tests VSessionPool over a lambda factory that names each new session pooled plus a running
 * count. Sessions are handed out with or without a key, a keyed get returns the same session, and
 * released sessions are reused. The test expects creation to stop at two sessions and
 * clearSessionPool to end them all.
 */
package com.bralevo.xa;

import com.bralevo.connector.Notes;
import com.bralevo.fund.FundSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Properties;

import static org.junit.Assert.*;

/**
 * Sessions pooled without the connector, by xa.VSessionPool over a program's own
 * SessionFactory.
 */
public class VSessionPoolTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Counts the factory's calls, so the test can check how many sessions the pool really made.
     */
    int made;

    @Test
    public void sessionsAreHandedOutReturnedAndReused() throws Throwable {
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        Notes.database("pdb");
        VSessionPool pool = new VSessionPool(() -> {
            Properties p = new Properties();
            p.put("database", "pdb");
            p.put("sessionName", "pooled" + (++made));
            return new FundSession(p);
        }, 1, 2);
        FundSession a = pool.get();
        FundSession b = pool.get("key");
        assertNotSame(a, b);
        assertSame(b, pool.get("key"));
        try {
            // a and the session under key are both out, so this request must fail.
            pool.get();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Cannot create any more sessions"));
        }
        Notes.add(b, "pooled");
        b.commit();
        pool.release(b);
        // The released b goes to the next get, and its committed note is still there.
        assertSame(b, pool.get());
        assertEquals("pooled\n", Notes.list(b));
        pool.release(a);
        pool.release(b);
        pool.clearSessionPool();
        assertFalse(a.isActive() || b.isActive());
        // Reuse made no third session.
        assertEquals(2, made);
    }
}
