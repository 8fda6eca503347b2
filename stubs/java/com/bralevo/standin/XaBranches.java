// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.xa.VXid;

import java.io.File;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Stand-in for the database server's part in XA transactions. The work a session does in a
 * transaction branch stays in its own copy until the branch ends; then the branch's changes (by
 * database, each object its copy touched, or NONE where it deleted one) are kept apart under the
 * branch's xid, and the session goes on with fresh copies. Prepare writes a branch's changes into
 * the folder "xa" of each database they change, so that they outlive the program until the
 * branch's commit, which writes them into the database, or its rollback, which drops them.
 */
public class XaBranches {

    /** marks a deleted object among a branch's changes */
    static final Boolean NONE = Boolean.FALSE;

    /** the branches ended and not yet prepared: xid key to (database name to changes) */
    static final Hashtable ended = new Hashtable();

    /** The xid as a file name: the format id, the global transaction id and the branch qualifier. */
    static String key(Xid xid) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        return xid.getFormatId() + "." + b.encodeToString(xid.getGlobalTransactionId()) + "."
                + b.encodeToString(xid.getBranchQualifier());
    }

    static XAException error(int code) {
        return new XAException(code);
    }

    /**
     * A new or resumed branch goes on in the session's copy; a joined one brings the changes it
     * ended with back into it.
     */
    public static synchronized void start(SessionState s, Xid xid, int flags) throws XAException {
        // A start without TMJOIN or TMRESUME takes an xid that is already ended without complaint
        // here, whereas an XA resource manager refuses a known xid with XAER_DUPID.
        if ((flags & XAResource.TMJOIN) != 0) {
            Hashtable b = (Hashtable) ended.remove(key(xid));
            if (b == null)
                throw error(XAException.XAER_NOTA);
            for (Enumeration e = b.keys(); e.hasMoreElements();) {
                String db = (String) e.nextElement();
                apply(s.db(db), (Hashtable) b.get(db));
            }
        }
    }

    /** Ending a branch (not suspending it) takes its changes out of the session's copy. */
    public static synchronized void end(SessionState s, Xid xid, int flags) {
        if ((flags & XAResource.TMSUSPEND) != 0)
            return;
        Hashtable b = new Hashtable();
        for (Enumeration e = s.dbs.keys(); e.hasMoreElements();) {
            String db = (String) e.nextElement();
            Db d = (Db) s.dbs.get(db);
            Hashtable changes = new Hashtable();
            for (Enumeration l = d.touched().keys(); l.hasMoreElements();) {
                Long loid = (Long) l.nextElement();
                Obj o = d.get(loid.longValue());
                changes.put(loid, o == null ? (Object) NONE : o);
            }
            if (!changes.isEmpty())
                b.put(db, changes);
        }
        s.rollback();
        ended.put(key(xid), b);
    }

    /** Keeps the ended branch's changes in the databases' folders; read-only when it has none. */
    public static synchronized int prepare(SessionState s, Xid xid) throws XAException {
        Hashtable b = (Hashtable) ended.remove(key(xid));
        // A branch that was started but not yet ended is unknown here and gives XAER_NOTA, where
        // XA gives XAER_PROTO.
        if (b == null)
            throw error(XAException.XAER_NOTA);
        if (b.isEmpty())
            return XAResource.XA_RDONLY;
        for (Enumeration e = b.keys(); e.hasMoreElements();) {
            String db = (String) e.nextElement();
            File f = file(db, key(xid));
            f.getParentFile().mkdirs();
            Store.write(f, Store.serialize(new Object[]{new Integer(xid.getFormatId()),
                    xid.getGlobalTransactionId(), xid.getBranchQualifier(), b.get(db)}));
        }
        return XAResource.XA_OK;
    }

    /** Writes the branch's changes, ended or prepared, into the databases. */
    public static synchronized void commit(SessionState s, Xid xid, int flags) throws XAException {
        // The flags are ignored, so an ended branch that was never prepared is committed even
        // without TMONEPHASE, which XA refuses with XAER_PROTO.
        String k = key(xid);
        Hashtable b = (Hashtable) ended.remove(k);
        if (b == null && (b = prepared(s, k)).isEmpty())
            throw error(XAException.XAER_NOTA);
        for (Enumeration e = b.keys(); e.hasMoreElements();) {
            String db = (String) e.nextElement();
            Db copy = new Db();
            copy.name = db;
            apply(copy, (Hashtable) b.get(db));
            Store.commit(copy);
            file(db, k).delete();
        }
    }

    public static synchronized void rollback(SessionState s, Xid xid) throws XAException {
        String k = key(xid);
        Hashtable b = (Hashtable) ended.remove(k);
        if (b == null && (b = prepared(s, k)).isEmpty())
            throw error(XAException.XAER_NOTA);
        for (Enumeration e = b.keys(); e.hasMoreElements();)
            file((String) e.nextElement(), k).delete();
    }

    /** The prepared branches in the session's databases, all at the start of a scan. */
    public static synchronized Xid[] recover(SessionState s, int flags) {
        Vector xids = new Vector();
        Vector keys = new Vector();
        for (Enumeration e = s.dbs.keys(); (flags & XAResource.TMSTARTRSCAN) != 0 && e.hasMoreElements();) {
            File[] l = new File(Store.dir((String) e.nextElement()), "xa").listFiles();
            for (int i = 0; l != null && i < l.length; i++) {
                if (keys.contains(l[i].getName()))
                    continue;
                keys.addElement(l[i].getName());
                Object[] p = (Object[]) Store.unserialize(Store.read(l[i]));
                byte[] gtrid = (byte[]) p[1], bqual = (byte[]) p[2];
                byte[] data = new byte[gtrid.length + bqual.length];
                System.arraycopy(gtrid, 0, data, 0, gtrid.length);
                System.arraycopy(bqual, 0, data, gtrid.length, bqual.length);
                xids.addElement(new VXid(((Integer) p[0]).intValue(), gtrid.length, bqual.length, data));
            }
        }
        return (Xid[]) xids.toArray(new Xid[xids.size()]);
    }

    /** No branch is ever completed heuristically, so there is none to forget. */
    public static void forget(SessionState s, Xid xid) throws XAException {
        throw error(XAException.XAER_NOTA);
    }

    static File file(String db, String key) {
        return new File(new File(Store.dir(db), "xa"), key);
    }

    /** The prepared changes of the branch, by database, from the session's databases. */
    static Hashtable prepared(SessionState s, String key) {
        Hashtable b = new Hashtable();
        for (Enumeration e = s.dbs.keys(); e.hasMoreElements();) {
            String db = (String) e.nextElement();
            File f = file(db, key);
            if (f.exists())
                b.put(db, ((Object[]) Store.unserialize(Store.read(f)))[3]);
        }
        return b;
    }

    static void apply(Db d, Hashtable changes) {
        for (Enumeration e = changes.keys(); e.hasMoreElements();) {
            Long loid = (Long) e.nextElement();
            Object o = changes.get(loid);
            if (o instanceof Obj)
                d.put((Obj) o);
            else
                d.remove(loid.longValue());
        }
    }
}
