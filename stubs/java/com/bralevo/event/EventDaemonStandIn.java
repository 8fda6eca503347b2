// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.event;

import com.bralevo.fund.VException;
import com.bralevo.standin.Loids;
import com.bralevo.standin.Store;
import com.bralevo.standin.Vql;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Stand-in for the event daemon: keeps the channels that EventClients define (through
 * ChannelProxy: "vevdchnlpx", a length-prefixed block of "key value" lines, an int result and
 * a length-prefixed error text, empty on success), and delivers to the clients of each channel
 * the events that the database stand-in (com.bralevo.standin.Events) tells it, on one
 * connection to each client's host:port, framed as EventClient.MessageHandler reads them.
 * A channel covers the instances of its classes, its objects, or the objects that its VQL
 * query selects; it delivers only the event types of its ranges, and nothing while disabled.
 * A session's defineevent (com.bralevo.event.SessionEvents) makes such a channel too, its query
 * with the values of its parameters.
 * Query channels read the databases, so the daemon runs with the same bralevo.standin.dir as
 * the programs. Run: java -cp ... com.bralevo.event.EventDaemonStandIn port (on loopback).
 */
public class EventDaemonStandIn {

    static final String CHANNEL_SIGNATURE = "vevdchnlpx";
    /** what the database stand-in sends: a transaction's or a raised event's records */
    public static final String EVENTS_SIGNATURE = "vevdevents";
    /** the values of a channel query's parameters $1, $2, ...: a serialized Object[], in base64 */
    static final String BINDINGS_TAG = "bindings";

    /** "dbname chnlname" to Channel */
    final Hashtable channels = new Hashtable();
    /** "host:port" to the stream of the connection to that client */
    final Hashtable connections = new Hashtable();

    public static void main(String[] args) throws IOException {
        ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("event daemon stand-in listening on " + ss.getLocalSocketAddress());
        new EventDaemonStandIn().serve(ss);
    }

    void serve(ServerSocket ss) throws IOException {
        while (true) {
            final Socket s = ss.accept();
            new Thread() {
                public void run() {
                    talk(s);
                }
            }.start();
        }
    }

    /** One connection: a channel command, the events of the database, or a probe to close. */
    void talk(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] sig = new byte[CHANNEL_SIGNATURE.length()];
            in.readFully(sig);
            if (new String(sig).equals(CHANNEL_SIGNATURE)) {
                String error = command(properties(readString(in)));
                out.writeInt(0);
                writeString(out, error);
            } else if (new String(sig).equals(EVENTS_SIGNATURE)) {
                String db = readString(in);
                String tranId = readString(in);
                Vector records = new Vector();
                for (int n = in.readInt(); n > 0; n--) {
                    Record r = new Record();
                    r.type = in.readInt();
                    r.className = readString(in);
                    r.definer = readString(in);
                    r.raiser = readString(in);
                    r.info = readString(in);
                    records.addElement(r);
                }
                deliver(db, tranId, records);
                out.writeInt(0);
            }
            out.flush();
        } catch (IOException e) {
            // a probe, or a peer that went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    // ------------------------------------------------------------------
    // Channels

    static class Channel {
        String db, name;
        String[] classes, objects, queries;
        Object[] bindings;
        int[] events;
        boolean enabled = true;
        Vector clients = new Vector();
        /** the loids that the query selected when last asked */
        Hashtable selected = new Hashtable();

        boolean carries(int type) {
            for (int i = 0; i + 1 < events.length; i += 2)
                if (events[i] <= type && type <= events[i + 1]) return true;
            return false;
        }
    }

    /** Runs a channel command; returns the error text, empty when it went well. */
    synchronized String command(Properties p) {
        String db = p.getProperty(PropTags.DBNAMETAG);
        String name = p.getProperty(PropTags.CHNLNAMETAG);
        String key = db + " " + name;
        String cmd = p.getProperty(PropTags.CHNLCMDTAG);
        Channel c = (Channel) channels.get(key);
        if (cmd.equals(EventConstants.CREATE_CHANNEL)) {
            if (c != null)
                return "Channel " + name + " already exists";
            c = new Channel();
            c.db = db;
            c.name = name;
            c.classes = list(p.getProperty(PropTags.CLASSTAG));
            c.objects = list(p.getProperty(PropTags.OBJECTTAG));
            c.queries = list(p.getProperty(PropTags.VQUERYTAG));
            if (p.getProperty(BINDINGS_TAG) != null)
                c.bindings = (Object[]) Store.unserialize(Base64.getDecoder().decode(p.getProperty(BINDINGS_TAG)));
            String[] ev = list(p.getProperty(PropTags.EVENTTAG));
            c.events = new int[ev.length];
            for (int i = 0; i < ev.length; i++)
                c.events[i] = Integer.parseInt(ev[i].trim());
            try {
                select(c);
            } catch (VException e) {
                // the text from the stand-in's table: the daemon runs without the native library
                return Store.message(e.getErrno()) + " " + e.getArgs();
            }
            addClient(c, p.getProperty(PropTags.CLIENT_TAG));
            channels.put(key, c);
            return "";
        }
        if (c == null)
            return "Channel " + name + " does not exist";
        if (cmd.equals(EventConstants.DELETE_CHANNEL)) {
            channels.remove(key);
        } else if (cmd.equals(EventConstants.ENABLE_CHANNEL)) {
            c.enabled = true;
        } else if (cmd.equals(EventConstants.DISABLE_CHANNEL)) {
            c.enabled = false;
        } else if (cmd.equals(EventConstants.UPDATE_CHANNEL)) {
            addClient(c, p.getProperty(PropTags.CLIENT_TAG));
            c.clients.removeElement(p.getProperty(PropTags.REMCLIENTTAG));
        } else {
            return "Unknown channel command " + cmd;
        }
        return "";
    }

    /** The "key value" lines that ChannelProxy writes. */
    static Properties properties(String text) {
        Properties p = new Properties();
        String[] lines = text.split("\n");
        for (int i = 0; i < lines.length; i++) {
            int space = lines[i].indexOf(' ');
            if (space > 0)
                p.put(lines[i].substring(0, space), lines[i].substring(space + 1));
        }
        return p;
    }

    static void addClient(Channel c, String client) {
        if (client != null && !c.clients.contains(client))
            c.clients.addElement(client);
    }

    /** The entries of a ';'-separated value (none for null). */
    static String[] list(String value) {
        Vector v = new Vector();
        String[] parts = value == null ? new String[0] : value.split(";");
        for (int i = 0; i < parts.length; i++)
            if (parts[i].trim().length() > 0) v.addElement(parts[i].trim());
        return (String[]) v.toArray(new String[v.size()]);
    }

    /** Asks a query channel's queries again, and keeps what they select now. */
    static void select(Channel c) {
        if (c.queries.length == 0) return;
        Hashtable now = new Hashtable();
        for (int i = 0; i < c.queries.length; i++) {
            long[] loids = Vql.select(Store.readDb(c.db), c.queries[i], c.bindings);
            for (int j = 0; j < loids.length; j++)
                now.put(Loids.asString(loids[j]), Boolean.TRUE);
        }
        c.selected = now;
    }

    // ------------------------------------------------------------------
    // Events

    static class Record {
        int type;
        String className, definer, raiser, info;

        boolean isMarker() {
            return type == EventTypes.BEGIN_TRANSACTION || type == EventTypes.END_TRANSACTION;
        }
    }

    /**
     * Sends each enabled channel of the database the records that it covers and carries, and
     * the transaction markers that it carries around them when it covers any record.
     */
    synchronized void deliver(String db, String tranId, Vector records) {
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        for (Enumeration e = channels.elements(); e.hasMoreElements();) {
            Channel c = (Channel) e.nextElement();
            if (!c.db.equals(db) || !c.enabled) continue;
            Hashtable before = c.selected;
            try {
                select(c);
            } catch (VException x) {
                // the query's class is gone: the channel selects nothing now
                c.selected = new Hashtable();
            }
            Vector out = new Vector();
            boolean covered = false;
            for (int i = 0; i < records.size(); i++) {
                Record r = (Record) records.elementAt(i);
                if (!r.isMarker()) {
                    boolean deleted = r.type == EventTypes.INSTANCE_DELETED || r.type == EventTypes.OBJECT_DELETED;
                    if (!covers(c, r, deleted ? before : c.selected)) continue;
                    covered = true;
                }
                if (c.carries(r.type)) out.addElement(r);
            }
            if (!covered) continue;
            for (int i = 0; i < c.clients.size(); i++)
                send((String) c.clients.elementAt(i), c.name, tranId, timestamp, out);
        }
    }

    static boolean covers(Channel c, Record r, Hashtable selected) {
        for (int i = 0; i < c.classes.length; i++)
            if (c.classes[i].equals(r.className)) return true;
        for (int i = 0; i < c.objects.length; i++)
            if (c.objects[i].equals(r.definer)) return true;
        return selected.get(r.definer) != null;
    }

    /** Writes the records to the client, connecting (again) when there is no live connection. */
    void send(String client, String channel, String tranId, int timestamp, Vector records) {
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                DataOutputStream out = (DataOutputStream) connections.get(client);
                if (out == null) {
                    int colon = client.lastIndexOf(':');
                    Socket s = new Socket(client.substring(0, colon), Integer.parseInt(client.substring(colon + 1)));
                    out = new DataOutputStream(s.getOutputStream());
                    connections.put(client, out);
                }
                for (int i = 0; i < records.size(); i++) {
                    Record r = (Record) records.elementAt(i);
                    out.writeInt(2);
                    writeString(out, channel);
                    writeString(out, tranId);
                    writeString(out, r.definer);
                    writeString(out, r.raiser);
                    out.writeInt(r.type);
                    out.writeInt(timestamp);
                    writeString(out, r.info);
                }
                out.flush();
                return;
            } catch (IOException e) {
                // the client went away: try a new connection once, else leave it
                connections.remove(client);
            }
        }
    }

    // ------------------------------------------------------------------

    /** An int length, then the bytes. */
    public static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes();
        out.writeInt(b.length);
        out.write(b);
    }

    public static String readString(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > EventConstants.MAX_MESSAGE_LENGTH)
            throw new IOException("Invalid message length: " + n);
        byte[] b = new byte[n];
        in.readFully(b);
        return new String(b);
    }
}
