// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Stand-in for the database server: one session. It works on its own copy of each database it
 * has connected; commit writes the objects it changed into the database, rollback drops the
 * copy. A session is bound to the threads that began or joined it.
 */
public class SessionState {

    static final Hashtable byName = new Hashtable();
    static final Hashtable byThread = new Hashtable();
    static final Map byOwner = new IdentityHashMap();
    static int unnamed;
    /** the session of threads that have none, or null */
    public static String defaultSession;

    public final String name;
    public final Object owner;
    public final String dbName;
    public int options;
    public int lockmode = 3;
    /** database name to this session's copy */
    public final Hashtable dbs = new Hashtable();
    final Hashtable loids = new Hashtable();
    /** loids made in this transaction, and loids deleted in it */
    public Hashtable made = new Hashtable(), deleted = new Hashtable();
    /** the objects that this transaction wrote, as it wrote them */
    Hashtable written = new Hashtable();
    /** the open cursors by id */
    final Hashtable cursors = new Hashtable();
    int cursorIds;

    SessionState(Object owner, String db, String name, int options) {
        this.owner = owner;
        this.dbName = db;
        this.name = name;
        this.options = options;
    }

    public static synchronized SessionState begin(Object owner, String db, String name, int options) {
        Store.checkExists(db);
        if (name == null || name.length() == 0)
            name = "session" + (++unnamed);
        if (byName.get(name) != null)
            throw Store.error(8002, name);
        SessionState s = new SessionState(owner, db, name, options);
        s.connect(db);
        byName.put(name, s);
        byOwner.put(owner, s);
        s.bind();
        return s;
    }

    public static synchronized SessionState of(Object owner) {
        SessionState s = (SessionState) byOwner.get(owner);
        if (s == null)
            throw new VException(9601);
        return s;
    }

    public static synchronized SessionState named(String name) {
        return name == null ? null : (SessionState) byName.get(name);
    }

    /** The session bound to the current thread, or null. */
    public static synchronized SessionState current() {
        return (SessionState) byThread.get(Thread.currentThread());
    }

    public synchronized void bind() {
        synchronized (SessionState.class) {
            byThread.put(Thread.currentThread(), this);
        }
    }

    public void unbind() {
        synchronized (SessionState.class) {
            if (byThread.get(Thread.currentThread()) == this)
                byThread.remove(Thread.currentThread());
        }
    }

    public void end() {
        Users.close(this);
        synchronized (SessionState.class) {
            byName.remove(name);
            byOwner.remove(owner);
            for (Enumeration e = byThread.keys(); e.hasMoreElements();) {
                Object t = e.nextElement();
                if (byThread.get(t) == this)
                    byThread.remove(t);
            }
        }
    }

    public int openCursor(Cursor c) {
        cursors.put(new Integer(++cursorIds), c);
        return cursorIds;
    }

    public Cursor cursor(int id) {
        Cursor c = (Cursor) cursors.get(new Integer(id));
        if (c == null)
            throw Store.error(4121, String.valueOf(id));
        return c;
    }

    public void closeCursor(int id) {
        cursors.remove(new Integer(id));
    }

    // ------------------------------------------------------------------
    // Databases and objects

    public void connect(String db) {
        if (dbs.get(db) == null)
            Users.open(this, db);
        if (dbs.get(db) == null)
            dbs.put(db, Store.readDb(db));
    }

    /** This session's copy of a connected database; null names the session's own. */
    public Db db(String db) {
        Db d = (Db) dbs.get(db == null ? (preferred == null ? dbName : preferred) : db);
        if (d == null)
            throw Store.error(7003, db);
        return fresh(d);
    }

    /** The copy, with what other sessions committed since it was read under its own changes. */
    Db fresh(Db d) {
        if (!Store.changed(d))
            return d;
        Db latest = Store.readDb(d.name);
        d.over(latest).touched().putAll(d.touched());
        dbs.put(d.name, latest);
        return latest;
    }

    /** The database that holds the loid (a migrated object keeps its loid), else its own one. */
    public Db dbOf(long loid) {
        Db home = null;
        for (Enumeration e = dbs.elements(); e.hasMoreElements();) {
            Db d = fresh((Db) e.nextElement());
            if (d.get(loid) != null)
                return d;
            if (d.dbid == Loids.dbidOf(loid))
                home = d;
        }
        if (home == null)
            throw Store.error(7003, "of the object " + loid);
        return home;
    }

    public Obj obj(long loid) {
        Obj o = loid == 0 ? null : dbOf(loid).get(loid);
        if (o == null)
            throw Store.error(5006, Long.toString(loid));
        cache(o, false);
        pinned.put(new Long(loid), Boolean.TRUE);
        return o;
    }

    /** Caches the object with its timestamp as this session read it; again: as it now stands. */
    void cache(Obj o, boolean again) {
        Object ts = o.values.get("o_ts_timestamp");
        if (again || cached.get(new Long(o.loid)) == null)
            cached.put(new Long(o.loid), ts == null ? new Integer(0) : ts);
    }

    /**
     * Drops the object from the cache, with this session's changes of it since it last wrote it
     * (else since the database holds it).
     */
    public void release(long loid) {
        cached.remove(new Long(loid));
        pinned.remove(new Long(loid));
        Obj w = (Obj) written.get(new Long(loid));
        for (Enumeration e = dbs.elements(); e.hasMoreElements();) {
            Db d = (Db) e.nextElement();
            if (d.touched().get(new Long(loid)) == null || d.get(loid) == null)
                continue;
            if (w != null) {
                d.put(copy(w));
                continue;
            }
            Obj stored = Store.readDb(d.name).get(loid);
            if (stored != null)
                d.restore(loid, stored);
        }
    }

    /** Keeps the object as this transaction writes it (a group write), for a later release. */
    public void write(long loid) {
        written.put(new Long(loid), copy(obj(loid)));
    }

    static Obj copy(Obj o) {
        return (Obj) Store.unserialize(Store.serialize(o));
    }

    /** Whether the loid names an object that this session can see. */
    public boolean exists(long loid) {
        try {
            return obj(loid) != null;
        } catch (VException e) {
            return false;
        }
    }

    public Loids loids(Db d) {
        Loids l = (Loids) loids.get(d.name);
        if (l == null) {
            l = new Loids(d.name, d.dbid);
            loids.put(d.name, l);
        }
        return l;
    }

    public Obj makeObject(Db d, long cls) {
        return makeObject(d, cls, loids(d).next(d));
    }

    /** A new object at the loid given; a loid in use is refused (9822). */
    public Obj makeObject(Db d, long cls, long loid) {
        if (d.get(loid) != null)
            throw Store.error(9822, Loids.asString(loid));
        Obj o = new Obj(loid, cls);
        d.put(o);
        made.put(new Long(o.loid), o);
        return o;
    }

    public void deleteObject(long loid) {
        Db d = dbOf(loid);
        obj(loid);
        d.remove(loid);
        deleted.put(new Long(loid), Boolean.TRUE);
    }

    /** Writes the changes into each database and goes on with their new state. */
    public void commit() {
        // what the commit does, for the event daemon
        java.util.Vector events = Events.ofCommit(this);
        for (Enumeration e = dbs.keys(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            Db copy = (Db) dbs.get(n), latest = Store.commit(copy);
            dbs.put(n, latest);
            // the cached objects it wrote are read as they now stand
            for (Enumeration t = copy.touched().keys(); t.hasMoreElements();) {
                Obj o = latest.get(((Long) t.nextElement()).longValue());
                if (o != null && cached.get(new Long(o.loid)) != null)
                    cache(o, true);
            }
        }
        endTransaction();
        try {
            Events.tell(events);
        } catch (VException e) {
            // the commit is written: a daemon that can't be told doesn't make it fail
        }
    }

    /** Drops the changes: each database as it stands; the next transaction gets a new id. */
    public void rollback() {
        for (Enumeration e = dbs.keys(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            dbs.put(n, Store.readDb(n));
        }
        Events.tranIds.remove(this);
        endTransaction();
    }

    void endTransaction() {
        made = new Hashtable();
        deleted = new Hashtable();
        written = new Hashtable();
        savepoint = null;
    }

    // ------------------------------------------------------------------
    // Object state, locks, savepoints, logical databases and settings

    /** the database that a null database name stands for, when not the session's own */
    public String preferred;
    /** the objects this session has in its cache, with their timestamps as read; a pinned one stays until unpinned */
    public Hashtable cached = new Hashtable(), pinned = new Hashtable();
    /** logical database name to the names of its member databases */
    public final Hashtable logicals = new Hashtable();
    /** this session's settings: thread options, verbosity, and the others it keeps */
    public final Hashtable settings = new Hashtable();
    /** the copies, new and deleted objects as they were at the savepoint */
    Object[] savepoint;
    /** loid to the Hashtable of sessions that lock it, with the lock mode */
    static final Hashtable locks = new Hashtable();

    public int setting(String name) {
        Integer i = (Integer) settings.get(name);
        return i == null ? 0 : i.intValue();
    }

    /**
     * Locks the object in the mode (1 write, 2 update, 3 read, 0 none); refused with 2901 while
     * another session holds a lock that conflicts.
     */
    public void lock(long loid, int mode) {
        synchronized (locks) {
            Hashtable holders = (Hashtable) locks.get(new Long(loid));
            if (holders == null)
                locks.put(new Long(loid), holders = new Hashtable());
            for (Enumeration e = holders.keys(); mode != 0 && e.hasMoreElements();) {
                Object other = e.nextElement();
                int held = ((Integer) holders.get(other)).intValue();
                if (other != this && held != 0 && (mode == 1 || held == 1 || mode == 2 && held == 2))
                    throw Store.error(2901, String.valueOf(loid));
            }
            holders.put(this, new Integer(mode));
        }
    }

    /** Drops the locks this session holds. */
    public void unlockAll() {
        synchronized (locks) {
            for (Enumeration e = locks.elements(); e.hasMoreElements();)
                ((Hashtable) e.nextElement()).remove(this);
        }
    }

    public void savepoint() {
        Hashtable copies = new Hashtable();
        for (Enumeration e = dbs.keys(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            copies.put(n, Store.unserialize(Store.serialize(dbs.get(n))));
        }
        savepoint = new Object[]{copies, made.clone(), deleted.clone()};
    }

    public void undoSavepoint() {
        if (savepoint == null)
            throw Store.error(4040, name);
        Hashtable copies = (Hashtable) savepoint[0];
        for (Enumeration e = copies.keys(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            Db now = (Db) dbs.get(n), then = (Db) copies.get(n);
            then.stamp = now.stamp;
            then.touched().putAll(now.touched());
            dbs.put(n, then);
        }
        made = (Hashtable) savepoint[1];
        deleted = (Hashtable) savepoint[2];
    }

    /** The member databases of a logical database, or the database itself. */
    public String[] members(String db) {
        Vector v = (Vector) logicals.get(db == null ? dbName : db);
        if (v == null)
            return new String[]{db};
        for (int i = 0; i < v.size(); i++)
            connect((String) v.elementAt(i));
        return (String[]) v.toArray(new String[v.size()]);
    }

    public Vector logical(String name) {
        Vector v = (Vector) logicals.get(name);
        if (v == null)
            throw Store.error(7030, name);
        return v;
    }
}
