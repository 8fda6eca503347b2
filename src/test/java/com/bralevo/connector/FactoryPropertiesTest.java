/*
 * Drives the local and XA managed connection factories directly, with no server. refused runs one
 * setter or factory call and passes only if it throws a ResourceException with the given error
 * code and message text. The tests show that a bad property is refused when it is set and that
 * createManagedConnection reports all of them again. They also check the codes for a missing URL,
 * a database that cannot be opened and a custom session class that cannot be loaded.
 */
package com.bralevo.connector;

import com.bralevo.connector.jvi.spi.JviLocalTxManagedConnectionFactoryImpl;
import com.bralevo.connector.jvi.spi.JviXATxManagedConnectionFactoryImpl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.resource.ResourceException;
import javax.resource.spi.ResourceAdapterInternalException;

import static org.junit.Assert.*;

/**
 * The checks of the managed factories' properties, and the error codes and messages they give.
 */
public class FactoryPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lets each call be passed as a lambda that may throw the checked ResourceException.
     */
    interface Setter {
        void set() throws ResourceException;
    }

    static void refused(String code, String message, Setter s) throws ResourceException {
        try {
            s.set();
            // fail throws an AssertionError, which the catch below does not take, so an accepted
            // value fails the test.
            fail("accepted, expected " + code);
        } catch (ResourceException e) {
            assertEquals(code, e.getErrorCode());
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void badValuesAreRefusedAndReportedAgainWhenAConnectionIsMade() throws Exception {
        JviLocalTxManagedConnectionFactoryImpl mcf = new JviLocalTxManagedConnectionFactoryImpl();
        mcf.setConnectionURL("nodb");
        mcf.setSessionType("SHARED_SESSION");
        refused("14007", "Valid values for SessionType", () -> mcf.setSessionType("java.lang.String"));
        refused("14002", "Valid values for session lockmode", () -> mcf.setLockMode("XLOCK"));
        // The name is 32 characters, one over the limit of 31.
        refused("14009", "UserName length cannot be more than 31", () -> mcf.setUserName("u234567890123456789012345678901x"));
        refused("14003", "zap threshold", () -> mcf.setZapThreshold("NUMTX=many"));
        // A refused value leaves the earlier valid one in place.
        assertEquals("SHARED_SESSION", mcf.getSessionType());
        // The code joins the four refused codes with '|' in the order they were set, and the
        // message includes the user name error's entry, so every bad value is reported again.
        refused("14007|14002|14009|14003|", "[EJC_INVALID_USERNAME:14009::", () -> mcf.createManagedConnection(null, null));

        JviXATxManagedConnectionFactoryImpl xa = new JviXATxManagedConnectionFactoryImpl();
        // The XA factory refuses SHARED_SESSION, which the local factory accepted above.
        refused("14007", "not a valid option for adapter with XATransaction", () -> xa.setSessionType("SHARED_SESSION"));
    }

    @Test
    public void sessionsThatCannotBeMadeGiveTheirCodes() throws Exception {
        // Points the store at an empty folder, so the database nodb cannot be opened there.
        System.setProperty("bralevo.standin.dir", tmp.getRoot().getPath());
        JviLocalTxManagedConnectionFactoryImpl mcf = new JviLocalTxManagedConnectionFactoryImpl();
        // Nothing is set yet, so the URL check fails first with 14001.
        refused("14001", "ConnectionURL cannot be null", () -> mcf.createManagedConnection(null, null));
        mcf.setConnectionURL("nodb");
        refused("14034", "Error initializing the session", () -> mcf.createManagedConnection(null, null));
        JviLocalTxManagedConnectionFactoryImpl custom = new JviLocalTxManagedConnectionFactoryImpl();
        custom.setConnectionURL("nodb");
        // A session type class that cannot be loaded gives 14042, which differs from the plain
        // session failure 14034.
        custom.setSessionType("com.example.NoSuchSession");
        refused("14042", "Error initializing custom session class", () -> custom.createManagedConnection(null, null));
    }
}
