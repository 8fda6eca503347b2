// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.event.EventDaemonStandIn;
import com.bralevo.event.EventTypes;
import com.bralevo.fund.VException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the database server's side of events: tells the event daemon (the stand-in
 * com.bralevo.event.EventDaemonStandIn, at the host:port that the system property
 * bralevo.standin.eventd gives; unset, it tells no one) what each commit did to the objects of
 * a database (created, modified, deleted, between transaction begin and end markers), and the
 * user events that sessions raise. An event names its object (definer and raiser alike) and
 * the object's class; a user event its definer, raiser and the definer's class.
 */
public class Events {

    /** a session's transaction id, from the first event it raises (or getTransId) to its commit or rollback */
    static final Hashtable tranIds = new Hashtable();

    public static String daemon() {
        return System.getProperty("bralevo.standin.eventd");
    }

    /**
     * The events of the session's commit, worked out before it writes: for each database a
     * Vector of its name, the transaction id and the records ({type, class, definer, raiser,
     * info}). None when no daemon is set.
     */
    public static Vector ofCommit(SessionState s) {
        Vector all = new Vector();
        String id = (String) tranIds.remove(s);
        if (daemon() == null)
            return all;
        for (Enumeration e = s.dbs.elements(); e.hasMoreElements();) {
            Db copy = (Db) e.nextElement();
            Vector loids = new Vector(copy.touched().keySet());
            Collections.sort(loids);
            Vector records = new Vector();
            Db before = null;
            for (int i = 0; i < loids.size(); i++) {
                Long l = (Long) loids.elementAt(i);
                String loid = Loids.asString(l.longValue());
                Obj o = copy.get(l.longValue());
                if (o != null && s.made.get(l) != null) {
                    records.addElement(record(EventTypes.INSTANCE_CREATED, copy.classNameOf(o), loid, loid, ""));
                } else if (o != null) {
                    records.addElement(record(EventTypes.INSTANCE_MODIFIED, copy.classNameOf(o), loid, loid, ""));
                    records.addElement(record(EventTypes.OBJECT_MODIFIED, copy.classNameOf(o), loid, loid, ""));
                } else if (s.made.get(l) == null) {
                    // gone from the copy: deleted, if the database held it
                    if (before == null) before = Store.readDb(copy.name);
                    Obj old = before.get(l.longValue());
                    if (old == null) continue;
                    records.addElement(record(EventTypes.INSTANCE_DELETED, before.classNameOf(old), loid, loid, ""));
                    records.addElement(record(EventTypes.OBJECT_DELETED, before.classNameOf(old), loid, loid, ""));
                }
            }
            if (records.size() == 0)
                continue;
            if (id == null)
                id = Loids.asString(s.loids(copy).next());
            String none = Loids.asString(0);
            records.insertElementAt(record(EventTypes.BEGIN_TRANSACTION, "", none, none, ""), 0);
            records.addElement(record(EventTypes.END_TRANSACTION, "", none, none, ""));
            Vector batch = new Vector();
            batch.addElement(copy.name);
            batch.addElement(id);
            batch.addElement(records);
            all.addElement(batch);
        }
        return all;
    }

    /** Tells the daemon the events that ofCommit worked out. */
    public static void tell(Vector batches) {
        for (int i = 0; i < batches.size(); i++) {
            Vector b = (Vector) batches.elementAt(i);
            send((String) b.elementAt(0), (String) b.elementAt(1), (Vector) b.elementAt(2));
        }
    }

    /** A user event, raised at once on the daemon. */
    public static void raise(SessionState s, String db, long definer, long raiser, int type, String info) {
        Db d = s.db(db);
        String cls = definer == 0 ? "" : s.dbOf(definer).classNameOf(s.obj(definer));
        if (daemon() == null)
            return;
        String id = tranId(s, d);
        Vector records = new Vector();
        records.addElement(record(type, cls, Loids.asString(definer), Loids.asString(raiser), info == null ? "" : info));
        send(d.name, id, records);
    }

    /** The id of the session's transaction (getTransId), which its events and its commit carry. */
    public static String tranId(SessionState s, Db d) {
        String id = (String) tranIds.get(s);
        if (id == null) {
            id = Loids.asString(s.loids(d).next());
            tranIds.put(s, id);
        }
        return id;
    }

    static Object[] record(int type, String cls, String definer, String raiser, String info) {
        return new Object[]{new Integer(type), cls, definer, raiser, info};
    }

    /** One connection: the signature, the database, the transaction id, the records; an int back. */
    static void send(String db, String tranId, Vector records) {
        String d = daemon();
        int colon = d.lastIndexOf(':');
        try {
            Socket s = new Socket(d.substring(0, colon), Integer.parseInt(d.substring(colon + 1)));
            try {
                DataOutputStream out = new DataOutputStream(s.getOutputStream());
                out.write(EventDaemonStandIn.EVENTS_SIGNATURE.getBytes());
                EventDaemonStandIn.writeString(out, db);
                EventDaemonStandIn.writeString(out, tranId);
                out.writeInt(records.size());
                for (int i = 0; i < records.size(); i++) {
                    Object[] r = (Object[]) records.elementAt(i);
                    out.writeInt(((Integer) r[0]).intValue());
                    for (int j = 1; j < r.length; j++)
                        EventDaemonStandIn.writeString(out, (String) r[j]);
                }
                out.flush();
                // the daemon answers once it has passed the events on
                new DataInputStream(s.getInputStream()).readInt();
            } finally {
                s.close();
            }
        } catch (IOException e) {
            throw new VException(9605, "event daemon at " + d + ": " + e);
        }
    }
}
