// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;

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
        Db d = (Db) dbs.get(db == null ? dbName : db);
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

    /** The database that holds the loid. */
    public Db dbOf(long loid) {
        int dbid = Loids.dbidOf(loid);
        for (Enumeration e = dbs.elements(); e.hasMoreElements();) {
            Db d = (Db) e.nextElement();
            if (d.dbid == dbid)
                return fresh(d);
        }
        throw Store.error(5006, Long.toString(loid));
    }

    public Obj obj(long loid) {
        Obj o = loid == 0 ? null : dbOf(loid).get(loid);
        if (o == null)
            throw Store.error(5006, Long.toString(loid));
        return o;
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
        Obj o = new Obj(loids(d).next(), cls);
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
        for (Enumeration e = dbs.keys(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            Db copy = (Db) dbs.get(n);
            dbs.put(n, Store.commit(copy));
        }
        made = new Hashtable();
        deleted = new Hashtable();
    }

    /** Drops the changes: each database as it stands. */
    public void rollback() {
        for (Enumeration e = dbs.keys(); e.hasMoreElements();) {
            String n = (String) e.nextElement();
            dbs.put(n, Store.readDb(n));
        }
        made = new Hashtable();
        deleted = new Hashtable();
    }
}
