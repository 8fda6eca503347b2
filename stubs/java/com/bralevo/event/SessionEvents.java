// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.event;

import com.bralevo.fund.VException;
import com.bralevo.standin.Db;
import com.bralevo.standin.Events;
import com.bralevo.standin.Loids;
import com.bralevo.standin.SessionState;
import com.bralevo.standin.Store;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the native library's side of a session's own events (Capi's initen, defineevent
 * and readevent): initen opens, for the session and database, a port of the loopback address on
 * which the event daemon stand-in (at the bralevo.standin.eventd host:port) delivers, framed as
 * to an EventClient, the events of the session's definitions. defineevent makes a definition a
 * channel on the daemon with the command that ChannelProxy sends, named by the id it gives back;
 * readevent takes the events in the order they came.
 */
public class SessionEvents extends Thread {

    /** SessionState to a Hashtable of database name to its SessionEvents */
    static final Hashtable registered = new Hashtable();

    final ServerSocket port;
    /** the EventMessages not read yet */
    final Vector events = new Vector();

    SessionEvents() throws IOException {
        port = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    static String daemon() {
        String d = Events.daemon();
        if (d == null)
            throw new VException(9605, "no event daemon: the system property bralevo.standin.eventd is not set");
        return d;
    }

    /** The session's registration for the database; initen makes it. */
    static synchronized SessionEvents of(SessionState s, String db, boolean init) {
        Hashtable dbs = (Hashtable) registered.get(s);
        if (dbs == null)
            registered.put(s, dbs = new Hashtable());
        String name = s.db(db).name;
        SessionEvents e = (SessionEvents) dbs.get(name);
        if (e == null && init) {
            daemon();
            try {
                dbs.put(name, e = new SessionEvents());
            } catch (IOException x) {
                throw new VException(9605, x.toString());
            }
        }
        if (e == null)
            throw new VException(9605, "initen was not called for the database " + name);
        return e;
    }

    public static void init(SessionState s, String db) {
        of(s, db, true);
    }

    /**
     * A channel on the daemon for the objects (loids as text) and those that the VQL statement
     * with its bindings selects, carrying the event types given; its name is the id.
     */
    public static String define(SessionState s, String db, String[] loids, long[] types, String vql, Object[] bindings) {
        SessionEvents e = of(s, db, false);
        Db d = s.db(db);
        String daemon = daemon();
        String id = Loids.asString(s.loids(d).next());
        Properties p = new Properties();
        p.put(PropTags.DBNAMETAG, d.name);
        p.put(PropTags.CHNLNAMETAG, id);
        p.put(PropTags.CLIENT_TAG, InetAddress.getLoopbackAddress().getHostAddress() + ":" + e.port.getLocalPort());
        p.put(PropTags.DAEMON_HOST_TAG, daemon.substring(0, daemon.lastIndexOf(':')));
        p.put(PropTags.DAEMON_PORT_TAG, daemon.substring(daemon.lastIndexOf(':') + 1));
        String objects = "", ranges = "";
        for (int i = 0; loids != null && i < loids.length; i++)
            objects += loids[i] + ";";
        for (int i = 0; types != null && i < types.length; i++)
            ranges += (int) types[i] + ";" + (int) types[i] + ";";
        p.put(PropTags.OBJECTTAG, objects);
        p.put(PropTags.EVENTTAG, ranges);
        if (vql != null)
            p.put(PropTags.VQUERYTAG, vql);
        if (bindings != null)
            p.put(EventDaemonStandIn.BINDINGS_TAG, Base64.getEncoder().encodeToString(Store.serialize(bindings)));
        String error;
        try {
            error = ChannelProxy.createChannel(p);
        } catch (IOException x) {
            throw new VException(9605, "event daemon at " + daemon + ": " + x);
        }
        if (error.length() > 0)
            throw new VException(9605, error);
        return id;
    }

    /**
     * The next event for the session's definitions on the database, waiting for one up to the
     * seconds given, and up to maxMillis when that is positive; null when none came.
     */
    public static EventMessage read(SessionState s, String db, int seconds, int maxMillis) {
        SessionEvents e = of(s, db, false);
        long wait = seconds * 1000L;
        if (maxMillis > 0)
            wait = Math.min(wait, maxMillis);
        long end = System.currentTimeMillis() + wait;
        synchronized (e.events) {
            while (e.events.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return null;
                try {
                    e.events.wait(left);
                } catch (InterruptedException x) {
                    return null;
                }
            }
            EventMessage m = (EventMessage) e.events.firstElement();
            e.events.removeElementAt(0);
            return m;
        }
    }

    /** Takes the daemon's connections, and from each the events it delivers. */
    public void run() {
        while (true) {
            try {
                Socket c = port.accept();
                DataInputStream in = new DataInputStream(c.getInputStream());
                while (in.readInt() == 2) {
                    EventMessage m = new EventMessage();
                    m.setChannelName(EventDaemonStandIn.readString(in));
                    m.setTransactionID(EventDaemonStandIn.readString(in));
                    m.setLoidDefinedOn(EventDaemonStandIn.readString(in));
                    m.setLoidRaisedOn(EventDaemonStandIn.readString(in));
                    m.setEventType(in.readInt());
                    m.setTimeStamp(in.readInt());
                    m.setRaiserInfo(EventDaemonStandIn.readString(in));
                    synchronized (events) {
                        events.addElement(m);
                        events.notifyAll();
                    }
                }
                c.close();
            } catch (IOException x) {
                // the daemon went away: wait for its next connection
            }
        }
    }
}
