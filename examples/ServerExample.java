/*
 * Plays the application server for the connector. deploy binds each factory's connection factory
 * under a JNDI name through the in-process Naming proxy, and each connection request then comes
 * back to allocateConnection. That method takes a managed connection from the server's idle set or
 * creates one, and inside a JTA transaction it enlists an XA factory's XAResource.
 * connectionClosed returns the managed connection to idle, either at once or after its transaction
 * completes. main stores notes through both factories, lists them, and shutdown destroys the
 * pooled connections.
 */
import com.bralevo.connector.jvi.cci.VConnection;
import com.bralevo.connector.jvi.spi.JviLocalTxManagedConnectionFactoryImpl;
import com.bralevo.connector.jvi.spi.JviXATxManagedConnectionFactoryImpl;
import com.bralevo.connector.nonmanaged.AbstractConnectionManager;
import com.bralevo.fund.*;
import com.bralevo.helper.StickyConnectionHelper;
import com.bralevo.util.DBUtility;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.spi.InitialContextFactory;
import javax.resource.ResourceException;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.LocalTransaction;
import javax.resource.spi.*;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The connector (com.bralevo.connector) under a stand-in for an application server: the server
 * part sets the properties of a managed connection factory, binds its connection factory under a
 * JNDI name, pools the managed connections, enlists their XAResource in the transaction of a
 * transaction manager (Narayana) and destroys them at the end. The application part looks the
 * connection factories up, stores notes in local and in XA transactions, commits some and rolls
 * some back, and lists the notes that the runs so far have committed.
 */
public class ServerExample extends AbstractConnectionManager {

    static {
        // the transaction manager's log, no status service for other processes, and its logging
        // through java.util.logging
        System.setProperty("ObjectStoreEnvironmentBean.objectStoreDir", "jvi-transactions");
        System.setProperty("com.arjuna.ats.arjuna.objectstore.objectStoreDir", "jvi-transactions");
        System.setProperty("CoordinatorEnvironmentBean.transactionStatusManagerEnable", "false");
        System.setProperty("org.jboss.logging.provider", "jdk");
    }

    /**
     * Created after the static block above has run, so the transaction manager starts with those
     * properties.
     */
    static TransactionManager tm = com.arjuna.ats.jta.TransactionManager.transactionManager();
    /**
     * Every deployed server, so that shutdown reaches each pool.
     */
    static Vector servers = new Vector();

    ManagedConnectionFactory mcf;
    /**
     * Managed connections not handed out; allocateConnection takes from this set and release puts
     * them back.
     */
    Set idle = new HashSet();

    // ------------------------------------------------------------------ the server

    static void deploy(String jndiName, ManagedConnectionFactory mcf) throws Exception {
        // The server passes itself as the ConnectionManager, so each getConnection on the bound
        // factory comes back to allocateConnection.
        ServerExample server = new ServerExample();
        server.mcf = mcf;
        servers.add(server);
        new InitialContext().bind(jndiName, mcf.createConnectionFactory(server));
    }

    public Object allocateConnection(ManagedConnectionFactory mcf, ConnectionRequestInfo info) throws ResourceException {
        // Uses the parameter mcf, not the field. A new managed connection gets this server as its
        // listener, so that its close reaches connectionClosed.
        ManagedConnection mc = mcf.matchManagedConnections(idle, null, info);
        if (mc == null) {
            mc = mcf.createManagedConnection(null, info);
            mc.addConnectionEventListener(this);
        }
        // A matched connection leaves the pool, so no second request gets it while it is in use;
        // for a new one this does nothing.
        idle.remove(mc);
        try {
            Transaction tx = tm.getTransaction();
            // Only the XA factory is enlisted; a local factory's work is bounded by its
            // LocalTransaction instead.
            if (tx != null && mcf instanceof JviXATxManagedConnectionFactoryImpl)
                tx.enlistResource(mc.getXAResource());
        } catch (Exception e) {
            throw new ResourceException(e.toString());
        }
        return mc.getConnection(null, info);
    }

    /** A closed connection's managed connection goes back to the pool, after its transaction if any. */
    public void connectionClosed(ConnectionEvent event) {
        final ManagedConnection mc = (ManagedConnection) event.getSource();
        try {
            Transaction tx = tm.getTransaction();
            // Inside a transaction the release waits for afterCompletion, so the managed
            // connection is not handed to another request while its branch is open; in main the
            // two XA connections close before tm.commit.
            if (tx == null)
                release(mc);
            else
                tx.registerSynchronization(new Synchronization() {
                    public void beforeCompletion() {
                    }
                    public void afterCompletion(int status) {
                        release(mc);
                    }
                });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    void release(ManagedConnection mc) {
        try {
            // Cleaned before it is pooled; if cleanup fails, the connection stays out of the pool
            // and the error is thrown unchecked.
            mc.cleanup();
            idle.add(mc);
        } catch (ResourceException e) {
            throw new RuntimeException(e);
        }
    }

    static void shutdown() throws ResourceException {
        for (int i = 0; i < servers.size(); i++) {
            // Destroys only pooled managed connections, taking each server in turn.
            Object[] mcs = ((ServerExample) servers.get(i)).idle.toArray();
            for (int j = 0; j < mcs.length; j++)
                ((ManagedConnection) mcs[j]).destroy();
        }
    }

    /** The naming service: names bound in this program. */
    public static class Naming implements InitialContextFactory, InvocationHandler {
        /**
         * Static, so every Context the factory gives out sees the same bindings.
         */
        static Hashtable names = new Hashtable();

        public Context getInitialContext(Hashtable env) {
            // A dynamic proxy: every Context call goes to invoke.
            return (Context) Proxy.newProxyInstance(Naming.class.getClassLoader(), new Class[]{Context.class}, this);
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Exception {
            // bind stores the value under the name's string. A lookup of an unbound name throws
            // NameNotFoundException. Any other Context method does nothing and returns null.
            if (m.getName().equals("bind"))
                names.put(args[0].toString(), args[1]);
            else if (m.getName().equals("lookup")) {
                if (names.get(args[0].toString()) == null)
                    throw new NameNotFoundException(args[0].toString());
                return names.get(args[0].toString());
            }
            return null;
        }
    }

    // ------------------------------------------------------------------ the application

    public static void main(String[] args) throws Exception {
        // Set before the first new InitialContext, so deploy and the lookups use Naming.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Naming.class.getName());
        // Only the first run creates serverdb and its Note class with the one string attribute
        // text.
        if (!new java.io.File(System.getProperty("bralevo.standin.dir", "jvi-databases"), "serverdb").exists()) {
            DBUtility.makeDB("serverdb", new java.util.Properties());
            DBUtility.createDB("serverdb");
            FundSession s = new FundSession("serverdb");
            s.withAttrBuilders(new AttrBuilder[]{s.newAttrBuilder(s.newAttrString("text"))}).defineClass("Note");
            s.endSession();
        }
        JviLocalTxManagedConnectionFactoryImpl local = new JviLocalTxManagedConnectionFactoryImpl();
        local.setConnectionURL("serverdb");
        local.setLockMode("WLOCK");
        deploy("eis/local", local);
        JviXATxManagedConnectionFactoryImpl xa = new JviXATxManagedConnectionFactoryImpl();
        xa.setConnectionURL("serverdb");
        xa.setSessionType("FUNDSESSION");
        deploy("eis/xa", xa);

        ConnectionFactory cf = (ConnectionFactory) new InitialContext().lookup("eis/local");
        VConnection c = (VConnection) cf.getConnection();
        LocalTransaction lt = c.getLocalTransaction();
        // Two local transactions on one connection: the first note is committed and the second
        // discarded.
        lt.begin();
        note(c, "local, committed");
        lt.commit();
        lt.begin();
        note(c, "local, rolled back");
        lt.rollback();
        // No JTA transaction is active here, so close returns the managed connection to the pool
        // at once.
        c.close();

        // two connections in one transaction: two branches, prepared and then committed
        ConnectionFactory xcf = (ConnectionFactory) new InitialContext().lookup("eis/xa");
        for (int i = 0; i < 2; i++) {
            tm.begin();
            // The first connection's managed connection has left the pool, so the second gets
            // another managed connection and a branch of its own.
            VConnection a = (VConnection) xcf.getConnection();
            VConnection b = (VConnection) xcf.getConnection();
            note(a, i == 0 ? "xa, committed" : "xa, rolled back");
            note(b, i == 0 ? "xa, committed too" : "xa, rolled back too");
            a.close();
            b.close();
            // Pass 0 commits both notes; pass 1 rolls both back.
            if (i == 0) tm.commit(); else tm.rollback();
        }

        // one connection kept per key
        VConnection sticky = (VConnection) StickyConnectionHelper.getStickyConnection("user1", "eis/local");
        // Prints true when the helper hands back the same connection for the same key and name.
        System.out.println("same sticky connection: " + (sticky == StickyConnectionHelper.getStickyConnection("user1", "eis/local")));
        FundSession s = sticky.getSession();
        // Every stored note has a nonempty text, so this lists the committed ones: three per run
        // so far, since the three rolled-back notes are gone.
        HandleEnumeration e = s.locateClass("Note").select(s.newAttrString("text").ne(""));
        while (e.hasMoreHandles())
            System.out.println(e.nextHandle().get(s.newAttrString("text")));
        StickyConnectionHelper.releaseConnection(sticky);
        shutdown();
    }

    /**
     * Makes the Note through the connection's session, so it belongs to whatever transaction that
     * connection is in.
     */
    static void note(VConnection c, String text) throws ResourceException {
        FundSession s = c.getSession();
        AttrString attr = s.newAttrString("text");
        s.locateClass("Note").makeObject().put(attr, text);
    }
}
