// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the database server's administration: what the utilities keep about a database,
 * plainly in its folder. "info" (a properties file) holds its owner, creation time, type,
 * version, mode, state (started or stopped), replica partner and full-text-search tool state;
 * "profile.be" and "profile.fe" hold its profiles, one "name value" line a parameter. The users
 * are kept by Users.
 */
public class Admin {

    static {
        Store.message(2800, "Database is protected: the DBA password is missing or wrong");
        Store.message(7004, "DB_STOPPED: Database is stopped");
        Store.message(7005, "DB_UNSTARTABLE: Database is in unstartable mode");
        Store.message(7006, "DB_DBA_ONLY: Database admits only its DBA");
        Store.message(7007, "DB_READ_ONLY: Database is in read-only mode");
        Store.message(7014, "DB_NOT_REPLICA: Database is not in a replica pair");
        Store.message(7015, "DB_REPLICA: Database is already in a replica pair");
        Store.message(7016, "DB_BAD_DBID: Database id is in use or not positive");
        Store.message(7207, "DB_IN_USE: Database has open sessions");
        Store.message(7185, "LICENSE: No licence");
    }

    /** The modes that dbinfo sets, by flag, and their names; dbmode gives the index in MODES. */
    static final String[] FLAGS = {"-m", "-1", "-d", "", "-0", "", "", "-r"};
    static final String[] MODES = {"multi-user", "DBA-only single-connection", "DBA-only multi-connection",
            "recover", "unstartable", "restore", "restore suspended", "read-only"};

    public static VException error(int errno, String arg) {
        return Store.error(errno, arg);
    }

    // ------------------------------------------------------------------
    // Options

    /** The utilities' options, given as flag/value pairs ("-i", " "), as flag to trimmed value. */
    public static Hashtable options(String[] pairs) {
        Hashtable o = new Hashtable();
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2)
            o.put(pairs[i].trim(), pairs[i + 1] == null ? "" : pairs[i + 1].trim());
        return o;
    }

    /** Options given as one line ("-p -password x"): a flag takes the word after it unless that is a flag. */
    public static Hashtable options(String line) {
        Hashtable o = new Hashtable();
        StringTokenizer t = new StringTokenizer(line == null ? "" : line);
        String flag = null;
        while (t.hasMoreTokens()) {
            String w = t.nextToken();
            if (w.startsWith("-") && w.length() > 1) {
                flag = w;
                o.put(flag, "");
            } else if (flag != null) {
                o.put(flag, w.equals("\"\"") ? "" : w);
                flag = null;
            }
        }
        return o;
    }

    public static String option(Hashtable o, String flag) {
        return (String) o.get(flag);
    }

    // ------------------------------------------------------------------
    // What is kept about a database

    public static boolean registered(String db) {
        return db != null && new File(Store.dir(db), "dbid").exists();
    }

    public static void checkRegistered(String db) {
        if (!registered(db))
            throw error(7001, db);
    }

    public static Properties info(String db) {
        Properties p = new Properties();
        File f = new File(Store.dir(db), "info");
        try {
            if (f.exists()) {
                FileInputStream in = new FileInputStream(f);
                p.load(in);
                in.close();
            }
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
        return p;
    }

    public static String info(String db, String key, String otherwise) {
        return info(db).getProperty(key, otherwise);
    }

    /** Sets (or, for a null value, drops) one entry of the database's info. */
    public static synchronized void setInfo(String db, String key, String value) {
        Properties p = info(db);
        if (value == null)
            p.remove(key);
        else
            p.put(key, value);
        try {
            FileOutputStream out = new FileOutputStream(new File(Store.dir(db), "info"));
            p.store(out, "the stand-in's record of database " + db);
            out.close();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    public static Date created(String db) {
        return new Date(Long.parseLong(info(db, "created", "0")));
    }

    public static String owner(String db) {
        return info(db, "owner", "");
    }

    /**
     * A database is protected when its owner, its DBA, has a password; the utilities then need it
     * as the option -password.
     */
    public static void dba(String db, Hashtable o) {
        checkRegistered(db);
        String password = Users.password(db, owner(db));
        if (password != null && password.length() > 0 && !password.equals(option(o, "-password")))
            throw error(2800, db);
    }

    // ------------------------------------------------------------------
    // Making, creating, starting, stopping

    /**
     * makedb: registers the database (its folder and id) with its owner, the user of this
     * program, as DBA user (password: -password, or none), its type (-p personal, else group)
     * and the default profiles.
     */
    public static void make(String db, Hashtable o) {
        Store.make(db);
        setInfo(db, "owner", System.getProperty("user.name"));
        setInfo(db, "created", String.valueOf(System.currentTimeMillis()));
        setInfo(db, "type", o.get("-p") != null ? "personal" : "group");
        setInfo(db, "version", Store.VERSION);
        String password = option(o, "-password");
        Users.add(db, owner(db), password == null ? "" : password, "rw", "DBA");
        profile(db, 0, BE_DEFAULTS);
        profile(db, 1, new String[0]);
    }

    static final String[] BE_DEFAULTS = {"extent_size", "2", "sysvol", "2048K  sysvol", "plogvol", "4M  plogvol",
            "llogvol", "2M  llogvol", "max_page_buffs", "2048", "locking", "on", "logging", "on", "commit_flush", "off"};

    /** createdb: makes the database first if it isn't; -i starts an existing one anew, empty. */
    public static void create(String db, Hashtable o) {
        if (!registered(db))
            make(db, o);
        else
            dba(db, o);
        if (Store.exists(db) && o.get("-i") != null) {
            new File(Store.dir(db), "db").delete();
            new File(Store.dir(db), "loid").delete();
        }
        Store.create(db);
    }

    public static boolean stopped(String db) {
        return "stopped".equals(info(db, "state", "started"));
    }

    /** stopdb: refused while the database has open sessions, unless -f forces it. */
    public static void stop(String db, Hashtable o) {
        dba(db, o);
        if (o.get("-f") == null && Users.sessions(db).size() > 0)
            throw error(7207, db);
        setInfo(db, "state", "stopped");
    }

    public static void start(String db, Hashtable o) {
        dba(db, o);
        if (mode(db) == 4)
            throw error(7005, db);
        setInfo(db, "state", "started");
    }

    /** The index of the database's mode in MODES. */
    public static int mode(String db) {
        return Integer.parseInt(info(db, "mode", "0"));
    }

    /** dbinfo: sets the mode that the option names (-p only prints it) and gives its name. */
    public static String dbinfo(String db, Hashtable o) {
        dba(db, o);
        for (int i = 0; i < FLAGS.length; i++)
            if (FLAGS[i].length() > 0 && o.get(FLAGS[i]) != null) {
                setInfo(db, "mode", String.valueOf(i));
                DbLog.event(db, "dbinfo: mode " + MODES[i]);
            }
        return MODES[mode(db)];
    }

    // ------------------------------------------------------------------
    // Profiles: "profile.be" (type 0) and "profile.fe" (type 1), one "name value" line a parameter

    static File profileFile(String db, int type) {
        return new File(Store.dir(db), type == 0 ? "profile.be" : "profile.fe");
    }

    /** The profile as name/value pairs (a parameter given several times comes several times). */
    public static String[] profile(String db, int type) {
        checkRegistered(db);
        File f = profileFile(db, type);
        String text = f.exists() ? new String(Store.read(f)) : "";
        Vector v = new Vector();
        StringTokenizer lines = new StringTokenizer(text, "\n");
        while (lines.hasMoreTokens()) {
            String l = lines.nextToken();
            int n = l.indexOf(' ');
            v.addElement(n < 0 ? l : l.substring(0, n));
            v.addElement(n < 0 ? "" : l.substring(n + 1));
        }
        return (String[]) v.toArray(new String[v.size()]);
    }

    public static void profile(String db, int type, String[] pairs) {
        checkRegistered(db);
        StringBuffer b = new StringBuffer();
        for (int i = 0; pairs != null && i + 1 < pairs.length; i += 2)
            b.append(pairs[i]).append(' ').append(pairs[i + 1]).append('\n');
        Store.write(profileFile(db, type), b.toString().getBytes());
    }

    /** addvol: a data volume in the BE profile ("datavol name size  path"); its name must be new. */
    public static void addVolume(String db, Hashtable o) {
        dba(db, o);
        String name = option(o, "-n"), path = option(o, "-p"), size = option(o, "-s");
        if (name == null || name.length() == 0 || path == null || path.length() == 0)
            throw error(7010, "addvol needs -n name and -p path");
        String[] p = profile(db, 0);
        Vector v = new Vector();
        for (int i = 0; i < p.length; i += 2) {
            if (p[i].equals("datavol") && p[i + 1].startsWith(name + " "))
                throw error(7010, "volume " + name + " exists");
            v.addElement(p[i]);
            v.addElement(p[i + 1]);
        }
        v.addElement("datavol");
        v.addElement(name + " " + (size == null ? "10M" : size) + "  " + path);
        profile(db, 0, (String[]) v.toArray(new String[v.size()]));
    }

    // ------------------------------------------------------------------
    // Copies and replicas

    /**
     * Copies the database's data (objects with their loids, and the loid counter), its users and
     * profiles into the folder of another, already made, database.
     */
    static void copyData(String from, String to) {
        Db d = Store.readDb(from);
        d.name = to;
        Store.writeDb(d);
        String[] files = {"loid", "users", "profile.be", "profile.fe"};
        for (int i = 0; i < files.length; i++) {
            File f = new File(Store.dir(from), files[i]);
            if (f.exists())
                Store.write(new File(Store.dir(to), files[i]), Store.read(f));
        }
    }

    /**
     * vcopydb: a new database, owned by this program's user, with the data of the old one. The
     * copy keeps the loids of the objects, so that the two compare as equal; its new objects
     * get loids of its own database id.
     */
    public static void copy(String from, String to, Hashtable o) {
        dba(from, o);
        Store.checkExists(from);
        if (registered(to))
            throw error(7002, to);
        make(to, new Hashtable());
        setInfo(to, "type", info(from, "type", "group"));
        copyData(from, to);
        Db d = Store.readDb(to);
        d.dbid = Store.dbid(to);
        Store.writeDb(d);
    }

    /**
     * createreplica: the replica gets the source's data and the two become a pair, each commit
     * to the one written to the other too. -nocreate takes an existing replica database, -i
     * writes over an existing one. The replica numbers its new objects from the upper half of
     * the numbers, so that the pair never gives out the same loid twice.
     */
    public static void replicate(String source, String replica, Hashtable o) {
        dba(source, o);
        Store.checkExists(source);
        if (partner(source) != null)
            throw error(7015, source);
        if (o.get("-nocreate") != null) {
            Store.checkExists(replica);
            dba(replica, o);
        } else if (!registered(replica) || o.get("-i") == null) {
            if (registered(replica))
                throw error(7002, replica);
            make(replica, new Hashtable());
        }
        if (partner(replica) != null)
            throw error(7015, replica);
        copyData(source, replica);
        File loid = new File(Store.dir(replica), "loid");
        long next = loid.exists() ? Long.parseLong(new String(Store.read(loid)).trim()) : 1;
        Store.write(loid, String.valueOf(next + (1L << 37)).getBytes());
        setInfo(source, "replica", replica);
        setInfo(replica, "replica", source);
        setInfo(source, "role", "master");
        setInfo(replica, "role", "replica");
    }

    public static String partner(String db) {
        return info(db, "replica", null);
    }

    /** removereplica: the pair is parted; -rmdir also removes the named database. */
    public static void removeReplica(String db, Hashtable o) {
        dba(db, o);
        String other = partner(db);
        if (other == null)
            throw error(7014, db);
        setInfo(db, "replica", null);
        setInfo(db, "role", null);
        if (registered(other)) {
            setInfo(other, "replica", null);
            setInfo(other, "role", null);
        }
        if (o.get("-rmdir") != null)
            Store.remove(db);
    }

    /** After a commit: the objects it wrote go to the replica partner as well. */
    public static void committed(final Db copy) {
        final String other = partner(copy.name);
        if (other == null || !Store.exists(other))
            return;
        Store.locked(other, new Store.Locked() {
            public Object run() throws IOException {
                Db latest = copy.over(Store.load(other));
                Store.writeDb(latest);
                return null;
            }
        });
    }

    // ------------------------------------------------------------------
    // Ids, conversion, reorganisation, the full-text-search tool

    /** setdbid: the id the database is listed under; it must be positive and no other's. */
    public static void setDbid(String db, int dbid) {
        checkRegistered(db);
        String[] names = Store.names();
        for (int i = 0; i < names.length; i++)
            if (!names[i].equals(db) && Store.dbid(names[i]) == dbid)
                throw error(7016, String.valueOf(dbid));
        if (dbid <= 0)
            throw error(7016, String.valueOf(dbid));
        Store.write(new File(Store.dir(db), "dbid"), String.valueOf(dbid).getBytes());
    }

    /** convertdb: the database takes the stand-in's version; -n gives it a new name as well. */
    public static void convert(String db, Hashtable o) {
        dba(db, o);
        String to = option(o, "-n");
        if (to != null && to.length() > 0 && !to.equals(db)) {
            if (registered(to))
                throw error(7002, to);
            if (Users.sessions(db).size() > 0)
                throw error(7207, db);
            Store.dir(db).renameTo(Store.dir(to));
            if (Store.exists(to)) {
                Db d = Store.readDb(to);
                d.name = to;
                Store.writeDb(d);
            }
            db = to;
        }
        setInfo(db, "version", Store.VERSION);
    }

    /** reorgdb: the stand-in's data file is always compact; it is written anew. */
    public static void reorg(String db, Hashtable o) {
        dba(db, o);
        Store.checkExists(db);
        final String name = db;
        Store.locked(db, new Store.Locked() {
            public Object run() throws IOException {
                Store.writeDb(Store.load(name));
                return null;
            }
        });
    }

    /**
     * ftstool: -p sets the polling priority (-1 turns polling off); -enable, -disable,
     * -forcedisable and -stopsync set the state of full-text-search replication.
     */
    public static void ftstool(String db, Hashtable o) {
        dba(db, o);
        if (o.get("-p") != null)
            setInfo(db, "fts.polling", String.valueOf(Integer.parseInt(option(o, "-p"))));
        String[] flags = {"-enable", "-disable", "-forcedisable", "-stopsync"};
        String[] states = {"enabled", "disabled", "disabled by force", "sync stopped"};
        for (int i = 0; i < flags.length; i++)
            if (o.get(flags[i]) != null)
                setInfo(db, "fts.replication", states[i]);
    }

    public static String[] ftsStatus(String db, Hashtable o) {
        dba(db, o);
        String polling = info(db, "fts.polling", "-1");
        return new String[]{"replication " + info(db, "fts.replication", "disabled"),
                polling.equals("-1") ? "polling disabled" : "polling enabled, priority " + polling};
    }

    // ------------------------------------------------------------------
    // Listings

    /**
     * The registered databases that the options pick: -d name, -owner user, -dir (those whose
     * data is in the database folder), else all.
     */
    public static Vector list(Hashtable o) {
        String[] names = Store.names();
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (o.get("-d") != null && !names[i].equals(option(o, "-d")))
                continue;
            if (o.get("-owner") != null && !owner(names[i]).equals(option(o, "-owner")))
                continue;
            if (o.get("-dir") != null && !Store.exists(names[i]))
                continue;
            v.addElement(names[i]);
        }
        return v;
    }

    /** The databases with open sessions. */
    public static Vector active() {
        String[] names = Store.names();
        Vector v = new Vector();
        for (int i = 0; i < names.length; i++)
            if (Users.sessions(names[i]).size() > 0)
                v.addElement(names[i]);
        return v;
    }
}
