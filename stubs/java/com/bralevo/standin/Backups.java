// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Stand-in for the database server's backup, restore and roll-forward archiving.
 * <p>
 * A device is a file (in a folder named as the device, the file "jvi-backup") that holds a list
 * of pieces; a backup is a copy of each database's data, loid counter and commit number, in one
 * piece, or in pieces of -capacity bytes (k, m, g; a bare number is megabytes) on one device
 * after another as the listener mounts them. A piece's position is its place on its device.
 * <p>
 * While roll-forward archiving is on, each commit appends what it wrote (each object it wrote,
 * or that it deleted) to the log device that the archiving was started with; a restore with
 * -rollforward then applies the commits after the backup's. A restore begins a new timeline
 * ("epoch"), so that commits archived before it and never restored are not applied later.
 * <p>
 * The listener is asked through the utility object's callback, as the native library does;
 * when it gives no answer, the stand-in throws the error that asked.
 */
public class Backups {

    static {
        Store.message(12302, "BK_OPEN: Could not open the device");
        Store.message(12303, "BK_FORMAT: The device holds no backup of the stand-in");
        Store.message(12304, "BK_VOLUME: The device holds no next volume of this backup");
        Store.message(12352, "BK_NEXT_DEVICE: The backup needs another device");
        Store.message(12353, "BK_NEXT_DEVICE: The restore needs the next device");
        Store.message(12354, "BK_WRONG_DEVICE: The device holds no backup at this position, or none of the database");
        Store.message(12504, "BK_LOG_SEQUENCE: The log archive misses commits");
        Store.message(12506, "BK_LOG_DEVICE: The log archive device is needed");
        Store.message(12509, "BK_PENDING: The database has no level 0 backup");
        Store.message(12510, "BK_ARCHIVING: Archiving was started and then refused");
    }

    static final int PAGE = 16384;
    static final SimpleDateFormat DATE = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.ENGLISH);

    public static Hashtable options(String[] keys, String[] values) {
        Hashtable o = new Hashtable();
        for (int i = 0; keys != null && i < keys.length; i++)
            o.put(keys[i], values[i] == null ? "" : values[i]);
        return o;
    }

    static String option(Hashtable o, String key, String otherwise) {
        String v = (String) o.get(key);
        return v == null ? otherwise : v;
    }

    /** A size with k, m or g, or a bare number of megabytes, in bytes. */
    public static long size(String size) {
        String s = size.trim().toLowerCase();
        char u = s.charAt(s.length() - 1);
        long n = Long.parseLong(Character.isDigit(u) ? s : s.substring(0, s.length() - 1));
        return n * (u == 'k' ? 1024L : u == 'g' ? 1024L * 1024 * 1024 : 1024L * 1024);
    }

    static long bytes(String size) {
        long n = size(size);
        if (n < 1)
            throw Store.error(7010, "-capacity " + size);
        return n;
    }

    /** Calls back the utility object (Backup, Restore, StartRollforward) by its method's name. */
    static String[] callback(Object self, String name, int code) {
        try {
            Method m = self.getClass().getDeclaredMethod(name, new Class[]{int.class});
            m.setAccessible(true);
            return (String[]) m.invoke(self, new Object[]{new Integer(code)});
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException)
                throw (RuntimeException) e.getCause();
            throw new VException(9605, e.getCause().toString());
        } catch (Exception e) {
            throw new VException(9605, e.toString());
        }
    }

    /** The listener's answer, or the error that asked when it gives none. */
    static String[] ask(Object self, String name, int code, String arg) {
        String[] r = callback(self, name, code);
        if (r == null)
            throw Store.error(code, arg);
        return r;
    }

    // ------------------------------------------------------------------
    // Devices

    static File device(String name) {
        File f = new File(name);
        return f.isDirectory() ? new File(f, "jvi-backup") : f;
    }

    /** The pieces on the device; 12302 when there is no such file, 12303 when it holds no backups. */
    static Vector pieces(String name) {
        File f = device(name);
        if (!f.isFile())
            throw Store.error(12302, name);
        try {
            return (Vector) Store.unserialize(Store.read(f));
        } catch (RuntimeException e) {
            throw Store.error(12303, name);
        }
    }

    /** Writes the piece at the end of the device, which a file not yet there begins. */
    static void append(String name, Hashtable piece) {
        Vector v = device(name).exists() ? pieces(name) : new Vector();
        piece.put("position", new Integer(v.size()));
        v.addElement(piece);
        Store.write(device(name), Store.serialize(v));
    }

    // ------------------------------------------------------------------
    // Backup

    /** the files of a database that a backup keeps beside its data */
    static final String[] FILES = {"users", "profile.be", "profile.fe"};

    /** The data of a database as it stands: its files, loid counter, commit number and timeline. */
    static Hashtable snapshot(final String db) {
        Store.checkExists(db);
        return (Hashtable) Store.locked(db, new Store.Locked() {
            public Object run() {
                Hashtable s = new Hashtable();
                s.put("db", Store.read(new File(Store.dir(db), "db")));
                File loid = new File(Store.dir(db), "loid");
                s.put("loid", loid.exists() ? new String(Store.read(loid)).trim() : "1");
                s.put("commits", new Long(DbLog.counter(db, "commits")));
                s.put("epoch", Admin.info(db, "epoch", "0"));
                for (int i = 0; i < FILES.length; i++)
                    if (new File(Store.dir(db), FILES[i]).exists())
                        s.put(FILES[i], Store.read(new File(Store.dir(db), FILES[i])));
                return s;
            }
        });
    }

    /**
     * runBackup: backs the databases up to the device (-device, -level 0 to 2, a level above 0
     * needing one of the level below; -comment, -blocking, -capacity).
     */
    public static int backup(Object self, String[] keys, String[] values, String[] dbs) {
        Hashtable o = options(keys, values);
        int level = Integer.parseInt(option(o, "-level", "0"));
        if (level < 0 || level > 2)
            throw Store.error(7010, "-level " + level);
        Hashtable data = new Hashtable();
        for (int i = 0; i < dbs.length; i++) {
            if (level > 0 && Admin.info(dbs[i], "backup." + (level - 1), null) == null)
                throw Store.error(7010, dbs[i] + " has no level " + (level - 1) + " backup");
            data.put(dbs[i], snapshot(dbs[i]));
        }
        Date date = new Date();
        Hashtable image = new Hashtable();
        image.put("dbs", dbs);
        image.put("level", new Integer(level));
        image.put("date", date);
        image.put("data", data);
        byte[] bytes = Store.serialize(image);
        long capacity = o.get("-capacity") == null ? bytes.length : bytes(option(o, "-capacity", ""));
        String id = date.getTime() + "." + System.nanoTime();
        String name = option(o, "-device", "");
        int done = 0;
        for (int volume = 1; ; volume++) {
            int n = (int) Math.min(capacity, bytes.length - done);
            Hashtable piece = new Hashtable();
            piece.put("id", id);
            piece.put("volume", new Integer(volume));
            piece.put("last", Boolean.valueOf(done + n == bytes.length));
            piece.put("level", new Integer(level));
            piece.put("dbs", String.join(", ", dbs));
            piece.put("blocking", option(o, "-blocking", "default"));
            piece.put("comment", option(o, "-comment", ""));
            byte[] b = new byte[n];
            System.arraycopy(bytes, done, b, 0, n);
            piece.put("bytes", b);
            while (true) {
                try {
                    append(name, piece);
                    break;
                } catch (VException e) {
                    String[] r = ask(self, "backupCallback", 12302, name);
                    name = r[0];
                }
            }
            done += n;
            progress(dbs, 1, level, name, bytes.length, done);
            if (done == bytes.length)
                break;
            String[] r = ask(self, "backupCallback", 12352, name);
            name = r[0];
            if (r[1] != null)
                capacity = bytes(r[1]);
        }
        for (int i = 0; i < dbs.length; i++) {
            for (int l = level; l <= 2; l++)
                Admin.setInfo(dbs[i], "backup." + l, null);
            Admin.setInfo(dbs[i], "backup." + level, date.getTime() + "\t" + option(o, "-comment", ""));
            DbLog.event(dbs[i], "backup level " + level + " to " + option(o, "-device", ""));
        }
        return 0;
    }

    /** The progress of the backup (mode 1) or restore (mode 2) kept in each database's info. */
    static void progress(String[] dbs, int mode, int level, String volume, long total, long done) {
        for (int i = 0; i < dbs.length; i++)
            if (Admin.registered(dbs[i]))
                Admin.setInfo(dbs[i], "progress", mode + "\t" + level + "\t" + volume + "\t"
                        + (total + PAGE - 1) / PAGE + "\t" + (done + PAGE - 1) / PAGE + "\t" + done * 100 / total);
    }

    public static String[] progress(String db) {
        Admin.checkRegistered(db);
        return Admin.info(db, "progress", "0\t0\t\t0\t0\t0").split("\t", -1);
    }

    // ------------------------------------------------------------------
    // Restore

    /** The backup at the position of the device, its volumes gathered from the next devices. */
    static Hashtable read(Object self, String name, int position) {
        Hashtable piece;
        while (true) {
            try {
                Vector v = pieces(name);
                piece = position < v.size() ? (Hashtable) v.elementAt(position) : null;
                if (piece == null)
                    throw Store.error(12354, name);
                if (((Integer) piece.get("volume")).intValue() != 1)
                    throw Store.error(12304, name);
                break;
            } catch (VException e) {
                String[] r = ask(self, "restoreCallback", e.getErrno(), name);
                name = r[0];
                position = r[3] == null ? position : Integer.parseInt(r[3]);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write((byte[]) piece.get("bytes"), 0, ((byte[]) piece.get("bytes")).length);
        while (!((Boolean) piece.get("last")).booleanValue()) {
            name = ask(self, "restoreCallback", 12353, name)[0];
            Hashtable next = null;
            Vector v = device(name).isFile() ? pieces(name) : new Vector();
            for (int i = 0; i < v.size(); i++) {
                Hashtable p = (Hashtable) v.elementAt(i);
                if (p.get("id").equals(piece.get("id")) && p.get("volume").equals(new Integer(((Integer) piece.get("volume")).intValue() + 1)))
                    next = p;
            }
            if (next == null)
                throw Store.error(12304, name);
            piece = next;
            b.write((byte[]) piece.get("bytes"), 0, ((byte[]) piece.get("bytes")).length);
        }
        return (Hashtable) Store.unserialize(b.toByteArray());
    }

    /**
     * runRestore: brings the databases (those of the backup when none are named) back to the
     * backup at -position (0 the first) of -device, then to a backup of a higher level when the
     * listener asks for another level. An existing database is written over only with
     * -overwrite, and only while it has no open sessions; -rollforward then applies the commits
     * archived after the backup.
     */
    public static int restore(Object self, String[] keys, String[] values, String[] dbs) {
        Hashtable o = options(keys, values);
        String name = option(o, "-device", "");
        Hashtable image = read(self, name, Integer.parseInt(option(o, "-position", "0")));
        while (callback(self, "restoreCallback", 12472) != null) {
            String[] r = callback(self, "restoreCallback", 12476);
            if (r == null)
                break;
            Hashtable next = read(self, r[0] == null ? name : r[0], r[3] == null ? 0 : Integer.parseInt(r[3]));
            if (((Integer) next.get("level")).intValue() <= ((Integer) image.get("level")).intValue())
                throw Store.error(7010, "the next level's backup is of level " + next.get("level"));
            image = next;
        }
        if (dbs.length == 0)
            dbs = (String[]) image.get("dbs");
        Hashtable data = (Hashtable) image.get("data");
        for (int i = 0; i < dbs.length; i++) {
            if (data.get(dbs[i]) == null)
                throw Store.error(12354, dbs[i]);
            if (Admin.registered(dbs[i]) && o.get("-overwrite") == null)
                throw Store.error(7002, dbs[i]);
            if (Admin.registered(dbs[i]) && Users.sessions(dbs[i]).size() > 0)
                throw Store.error(7207, dbs[i]);
        }
        for (int i = 0; i < dbs.length; i++) {
            Hashtable s = (Hashtable) data.get(dbs[i]);
            put(dbs[i], s);
            String text = "restore from " + name + " of the level " + image.get("level") + " backup of " + DATE.format((Date) image.get("date"));
            if (o.get("-rollforward") != null)
                text += ", rolled forward " + rollforward(self, dbs[i], (String) s.get("epoch"), ((Long) s.get("commits")).longValue()) + " commits";
            Admin.setInfo(dbs[i], "epoch", String.valueOf(System.currentTimeMillis()));
            DbLog.event(dbs[i], text);
            progress(new String[]{dbs[i]}, 2, ((Integer) image.get("level")).intValue(), name, 1, 1);
        }
        return 0;
    }

    /** Writes the snapshot as the database's (made anew if it isn't); its loid counter never goes back. */
    static void put(final String db, final Hashtable s) {
        if (!Admin.registered(db))
            Admin.make(db, new Hashtable());
        Store.locked(db, new Store.Locked() {
            public Object run() {
                Store.write(new File(Store.dir(db), "db"), (byte[]) s.get("db"));
                for (int i = 0; i < FILES.length; i++)
                    if (s.get(FILES[i]) != null)
                        Store.write(new File(Store.dir(db), FILES[i]), (byte[]) s.get(FILES[i]));
                File f = new File(Store.dir(db), "loid");
                long loid = Long.parseLong((String) s.get("loid"));
                if (f.exists())
                    loid = Math.max(loid, Long.parseLong(new String(Store.read(f)).trim()));
                Store.write(f, String.valueOf(loid).getBytes());
                Admin.setInfo(db, "commits", String.valueOf(s.get("commits")));
                return null;
            }
        });
    }

    // ------------------------------------------------------------------
    // Roll-forward archiving

    public static boolean archiving(String db) {
        return "on".equals(Admin.info(db, "rollforward", "off"));
    }

    /** After a commit (holding the database's lock): what it wrote, when archiving is on. */
    static void archive(Db copy, long seq) {
        if (!archiving(copy.name))
            return;
        Hashtable objects = new Hashtable();
        for (Enumeration e = copy.touched().keys(); e.hasMoreElements();) {
            Long loid = (Long) e.nextElement();
            Obj x = copy.get(loid.longValue());
            objects.put(loid, x == null ? (Object) Boolean.FALSE : x);
        }
        record(Admin.info(copy.name, "rollforward.device", ""), copy.name, seq, objects);
    }

    /** Appends a record of the database's commit (objects null: the end of archiving) to the log device. */
    static void record(String device, String db, long seq, Hashtable objects) {
        Hashtable r = new Hashtable();
        r.put("db", db);
        r.put("epoch", Admin.info(db, "epoch", "0"));
        r.put("seq", new Long(seq));
        if (objects != null)
            r.put("objects", objects);
        try {
            byte[] b = Store.serialize(r);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buf);
            out.writeInt(b.length);
            out.write(b);
            FileOutputStream f = new FileOutputStream(device, true);
            f.write(buf.toByteArray());
            f.close();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    /** The records on a log device. */
    static Vector records(String device) {
        Vector v = new Vector();
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(device));
            while (in.available() > 0) {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                v.addElement(Store.unserialize(b));
            }
            in.close();
        } catch (IOException e) {
            throw Store.error(12506, device);
        }
        return v;
    }

    /**
     * Applies the commits of the database archived after the one numbered seq, in the same
     * timeline, from the log device it was archived to (or that the listener names); gives
     * their number.
     */
    static int rollforward(Object self, final String db, String epoch, long seq) {
        String device = Admin.info(db, "rollforward.device", null);
        while (device == null || !new File(device).isFile()) {
            String[] r = ask(self, "restoreCallback", 12506, db);
            device = r[0] != null ? r[0] : r[4];
        }
        Vector all = records(device);
        final Vector apply = new Vector();
        Vector seqs = new Vector();
        for (int i = 0; i < all.size(); i++) {
            Hashtable r = (Hashtable) all.elementAt(i);
            if (r.get("db").equals(db) && r.get("epoch").equals(epoch) && ((Long) r.get("seq")).longValue() > seq
                    && r.get("objects") != null) {
                apply.addElement(r);
                seqs.addElement(r.get("seq"));
            }
        }
        Collections.sort(seqs);
        for (int i = 0; i < seqs.size(); i++)
            if (((Long) seqs.elementAt(i)).longValue() != seq + 1 + i) {
                ask(self, "restoreCallback", 12504, db);
                break;
            }
        Store.locked(db, new Store.Locked() {
            public Object run() throws IOException {
                Db d = Store.load(db);
                for (int i = 0; i < apply.size(); i++) {
                    Hashtable objects = (Hashtable) ((Hashtable) apply.elementAt(i)).get("objects");
                    for (Enumeration e = objects.keys(); e.hasMoreElements();) {
                        Long loid = (Long) e.nextElement();
                        if (objects.get(loid) instanceof Obj)
                            d.put((Obj) objects.get(loid));
                        else
                            d.remove(loid.longValue());
                    }
                }
                Store.writeDb(d);
                return null;
            }
        });
        if (seqs.size() > 0)
            Admin.setInfo(db, "commits", String.valueOf(seqs.lastElement()));
        return seqs.size();
    }

    /**
     * runStartRollforward: archives the databases' commits to the log device (-device) from now
     * on. The listener is told when a database has no level 0 backup yet, when the device can't
     * be opened, and that archiving has started; archiving stops again if it refuses.
     */
    public static int startRollforward(Object self, String[] keys, String[] values, String[] dbs) {
        String name = option(options(keys, values), "-device", "");
        for (int i = 0; i < dbs.length; i++) {
            Store.checkExists(dbs[i]);
            if (Admin.info(dbs[i], "backup.0", null) == null)
                ask(self, "startrollforwardCallback", 12509, dbs[i]);
        }
        while (true) {
            try {
                new FileOutputStream(name, true).close();
                break;
            } catch (IOException e) {
                name = ask(self, "startrollforwardCallback", 12302, name)[0];
            }
        }
        for (int i = 0; i < dbs.length; i++) {
            Admin.setInfo(dbs[i], "rollforward.device", new File(name).getAbsolutePath());
            Admin.setInfo(dbs[i], "rollforward", "on");
            DbLog.event(dbs[i], "roll-forward archiving started to " + name);
        }
        if (callback(self, "startrollforwardCallback", 12510) == null) {
            stopRollforward(dbs, false);
            throw Store.error(12510, name);
        }
        return 0;
    }

    /** Stops archiving; stop (unlike disable) writes the terminating record to the log device. */
    public static int stopRollforward(String[] dbs, boolean stop) {
        for (int i = 0; i < dbs.length; i++) {
            Store.checkExists(dbs[i]);
            if (stop && archiving(dbs[i]))
                record(Admin.info(dbs[i], "rollforward.device", ""), dbs[i], DbLog.counter(dbs[i], "commits"), null);
            Admin.setInfo(dbs[i], "rollforward", "off");
            DbLog.event(dbs[i], "roll-forward archiving " + (stop ? "stopped" : "disabled"));
        }
        return 0;
    }

    // ------------------------------------------------------------------
    // Information

    /** runInfo: for each database its last backup of each level and whether it is archiving. */
    public static String info(String[] dbs) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < dbs.length; i++) {
            Store.checkExists(dbs[i]);
            b.append("Backup information for database ").append(dbs[i]).append(":\n");
            for (int l = 0; l <= 2; l++) {
                String s = Admin.info(dbs[i], "backup." + l, null);
                if (s == null)
                    break;
                String[] w = s.split("\t", -1);
                b.append("    Level ").append(l).append(" backup made on ").append(DATE.format(new Date(Long.parseLong(w[0]))))
                        .append(".").append(w[1]).append("\n");
            }
            if (archiving(dbs[i]))
                b.append("    Log archiving is on, but no archiver process is running.\n    The next file number will be #")
                        .append(DbLog.counter(dbs[i], "commits") + 1).append(".\n");
            else
                b.append("    Log archiving currently off.\n");
            b.append("\n");
        }
        return b.append("Done.\n").toString();
    }

    /** runList: the backups on the device, a line each. */
    public static String list(String name) {
        Vector v = pieces(name);
        StringBuffer b = new StringBuffer("Listing Bralevo files on device " + name + ":\n");
        b.append("    ").append(v.size()).append(" pieces\n");
        for (int i = 0; i < v.size(); i++) {
            Hashtable p = (Hashtable) v.elementAt(i);
            b.append("    position ").append(i).append(": level ").append(p.get("level")).append(" backup of ").append(p.get("dbs"))
                    .append(" volume ").append(p.get("volume")).append(" blocking ").append(p.get("blocking")).append(".")
                    .append(p.get("comment")).append("\n");
        }
        return b.toString();
    }
}
