// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Enumeration;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the database server: keeps each database in a folder under the folder that the
 * system property bralevo.standin.dir names (default: jvi-databases in the working directory),
 * so that separate programs see the same data. The folder holds the data ("db", written whole
 * at each commit), the loid counter ("loid") and the file that commits lock ("lock").
 */
public class Store {

    /** errors that the stand-in raises, by number */
    static final Hashtable messages = new Hashtable();

    static {
        message(2901, "SM_LOCK_WOULDBLOCK: Another session holds a conflicting lock on the object");
        message(4036, "OM_TR_INVALID_TS: The object was changed in the database since it was read");
        message(4040, "OM_NO_SAVEPOINT: There is no savepoint to go back to");
        message(4120, "QRY_SYNTAX: The query is not one the stand-in understands");
        message(4121, "QRY_NO_CURSOR: No such cursor or query result");
        message(5006, "OB_NO_SUCH_OBJECT: Object does not exist");
        message(6002, "SCH_CLASS_UNDEFINED: Class is not defined");
        message(6003, "SCH_CLASS_DEFINED: Class is already defined");
        message(6012, "SCH_NO_SUCH_ATTR: Attribute is not defined in the class");
        message(6013, "SCH_NO_INDEX: The attribute has no such index");
        message(7001, "DB_NOT_FOUND: Database does not exist");
        message(7002, "DB_EXISTS: Database already exists");
        message(7003, "DB_NOT_CONNECTED: Database is not connected to the session");
        message(7030, "DB_NO_LOGICAL_DB: No logical database with this name");
        message(7010, "DB_BAD_OPTION: Bad option");
        message(8001, "SS_NO_SESSION: No session with this name");
        message(8002, "SS_SESSION_EXISTS: A session with this name is already active");
    }

    static void message(int errno, String text) {
        messages.put(new Integer(errno), text);
    }

    /** The message of an error the stand-in raises; null for the client's own numbers. */
    public static String message(int errno) {
        return (String) messages.get(new Integer(errno));
    }

    public static VException error(int errno, String arg) {
        return new VException(errno, arg);
    }

    // ------------------------------------------------------------------
    // The folders

    public static File root() {
        return new File(System.getProperty("bralevo.standin.dir", "jvi-databases"));
    }

    public static File dir(String db) {
        return new File(root(), db);
    }

    /** The version that the stand-in reports for the database server. */
    public static final String VERSION = "8.0.1";

    /** The names of the databases, made or created, in name order. */
    public static String[] names() {
        String[] l = root().list();
        Vector v = new Vector();
        for (int i = 0; l != null && i < l.length; i++)
            if (new File(dir(l[i]), "dbid").exists()) v.addElement(l[i]);
        Collections.sort(v);
        return (String[]) v.toArray(new String[v.size()]);
    }

    public static int dbid(String db) {
        return Integer.parseInt(new String(read(new File(dir(db), "dbid"))).trim());
    }

    public static boolean exists(String db) {
        return db != null && new File(dir(db), "db").exists();
    }

    public static void checkExists(String db) {
        if (!exists(db))
            throw error(7001, db);
    }

    /** makedb: the database's folder and its id. */
    public static synchronized void make(String db) {
        File d = dir(db);
        if (d.exists())
            throw error(7002, db);
        d.mkdirs();
        root().mkdirs();
        write(new File(d, "dbid"), String.valueOf(nextDbid()).getBytes());
    }

    /** createdb: the database's data, with the system classes. */
    public static synchronized void create(String db) {
        File d = dir(db);
        if (!new File(d, "dbid").exists())
            make(db);
        if (exists(db))
            throw error(7002, db);
        Db data = new Db();
        data.name = db;
        data.dbid = dbid(db);
        Loids loids = new Loids(db, data.dbid);
        Schema.systemClass(data, loids, "class");
        Schema.systemClass(data, loids, "attribute");
        writeDb(data);
    }

    public static synchronized void remove(String db) {
        File d = dir(db);
        if (!d.exists())
            throw error(7001, db);
        delete(d);
    }

    static void delete(File f) {
        File[] l = f.listFiles();
        for (int i = 0; l != null && i < l.length; i++)
            delete(l[i]);
        f.delete();
    }

    private static int nextDbid() {
        File f = new File(root(), "dbids");
        int id = f.exists() ? Integer.parseInt(new String(read(f)).trim()) + 1 : 1;
        write(f, String.valueOf(id).getBytes());
        return id;
    }

    // ------------------------------------------------------------------
    // Reading and committing, each under the database's lock

    public interface Locked {
        Object run() throws IOException;
    }

    /** Runs r holding the database's lock, against this JVM's threads and other programs. */
    public static Object locked(String db, Locked r) {
        synchronized (Store.class) {
            try {
                RandomAccessFile f = new RandomAccessFile(new File(dir(db), "lock"), "rw");
                FileChannel ch = f.getChannel();
                FileLock lock = ch.lock();
                try {
                    return r.run();
                } finally {
                    lock.release();
                    f.close();
                }
            } catch (IOException e) {
                throw new VException(9605, e.toString());
            }
        }
    }

    public static Db readDb(final String db) {
        checkExists(db);
        return (Db) locked(db, new Locked() {
            public Object run() throws IOException {
                return load(db);
            }
        });
    }

    /** The database as its file holds it, marked with the file's stamp. */
    static Db load(String db) throws IOException {
        Db data = (Db) unserialize(read(new File(dir(db), "db")));
        data.stamp = stamp(db);
        return data;
    }

    /** Changes whenever a commit writes the database. */
    public static String stamp(String db) throws IOException {
        BasicFileAttributes a = Files.readAttributes(new File(dir(db), "db").toPath(), BasicFileAttributes.class);
        return a.fileKey() + " " + a.lastModifiedTime() + " " + a.size();
    }

    public static boolean changed(Db copy) {
        try {
            return !stamp(copy.name).equals(copy.stamp);
        } catch (IOException e) {
            return false;
        }
    }

    static void writeDb(Db data) {
        File tmp = new File(dir(data.name), "db.new");
        write(tmp, serialize(data));
        tmp.renameTo(new File(dir(data.name), "db"));
    }

    /**
     * Writes the session's changes (the objects its copy touched; one that the copy no longer
     * holds is deleted) into the database, and returns the database as it then stands.
     */
    public static Db commit(final Db copy) {
        checkExists(copy.name);
        if (!copy.touched().isEmpty() && Admin.mode(copy.name) == 7)
            throw error(7007, copy.name);
        Db latest = (Db) locked(copy.name, new Locked() {
            public Object run() throws IOException {
                Db latest = load(copy.name);
                copy.advanceTimestamps(latest);
                latest = copy.over(latest);
                writeDb(latest);
                DbLog.committed(copy);
                latest.stamp = stamp(copy.name);
                latest.touched().clear();
                return latest;
            }
        });
        Admin.committed(copy);
        return latest;
    }

    // ------------------------------------------------------------------

    /** Adds the text to the end of a file of the database's folder. */
    public static synchronized void append(String db, String file, String text) {
        try {
            FileOutputStream out = new FileOutputStream(new File(dir(db), file), true);
            out.write(text.getBytes());
            out.close();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    static void write(File f, byte[] b) {
        try {
            FileOutputStream out = new FileOutputStream(f);
            out.write(b);
            out.close();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    public static byte[] serialize(Object o) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(b);
            out.writeObject(o);
            out.close();
            return b.toByteArray();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    public static Object unserialize(byte[] b) {
        try {
            return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
        } catch (Exception e) {
            throw new VException(9605, e.toString());
        }
    }
}
