// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the database server's statistics, computed from the stand-in's counters of a
 * database (DbLog) and its files. The statistics, by number: 0 commits, 1 objects written by
 * commits, 2 objects deleted by commits, 3 sessions begun, 4 sessions open, 5 objects in the
 * database, 6 bytes of its data file. Collection is turned on and off for a database and
 * connection (kept in the database's info); a statistic not being collected has no value (NaN).
 * Automatic collection writes the statistics of its databases to its file, a line each time
 * a function is entered or exited, a write is asked for, and each period.
 */
public class Stats {

    public static final String[] NAMES = {"commits", "written", "deleted", "sessions", "open_sessions", "objects", "bytes"};

    public static double value(String db, int stat) {
        switch (stat) {
        case 0: return DbLog.counter(db, "commits");
        case 1: return DbLog.counter(db, "written");
        case 2: return DbLog.counter(db, "deleted");
        case 3: return DbLog.counter(db, "sessions");
        case 4: return Users.sessions(db).size();
        case 5: return Store.readDb(db).objects.size();
        case 6: return new File(Store.dir(db), "db").length();
        default:
            throw Store.error(7010, "the stand-in has no statistic " + stat);
        }
    }

    static int[] all(int[] stats) {
        if (stats != null)
            return stats;
        int[] a = new int[NAMES.length];
        for (int i = 0; i < a.length; i++)
            a[i] = i;
        return a;
    }

    /** collectstats: turns collection of the statistics (null: all) on or off. */
    public static synchronized void collect(int[] stats, String db, int connection, boolean on) {
        Store.checkExists(db);
        String key = "stats." + connection;
        String set = "," + Admin.info(db, key, "") + ",";
        stats = all(stats);
        for (int i = 0; i < stats.length; i++) {
            value(db, stats[i]);
            set = set.replace("," + stats[i] + ",", ",");
            if (on)
                set += stats[i] + ",";
        }
        Admin.setInfo(db, key, set.replaceAll("^,+|,+$", ""));
    }

    /** getstats: the statistics (null: all), NaN for those not being collected. */
    public static double[] get(int[] stats, String db, int connection) {
        Store.checkExists(db);
        String set = "," + Admin.info(db, "stats." + connection, "") + ",";
        stats = all(stats);
        double[] v = new double[stats.length];
        for (int i = 0; i < v.length; i++)
            v[i] = set.indexOf("," + stats[i] + ",") < 0 ? Double.NaN : value(db, stats[i]);
        return v;
    }

    // ------------------------------------------------------------------
    // Automatic collection, one at a time in a program

    static FileWriter out;
    static int[] autoStats;
    static String[] autoDbs;
    static Timer timer;

    public static synchronized void begin(int[] stats, String[] dbs, double seconds, String file) {
        end();
        autoStats = all(stats);
        autoDbs = dbs;
        try {
            out = new FileWriter(file, true);
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
        StringBuffer b = new StringBuffer("# time event database");
        for (int i = 0; i < autoStats.length; i++)
            b.append(' ').append(NAMES[autoStats[i]]);
        line(b.toString());
        if (seconds > 0) {
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    write("sample", autoDbs);
                }
            }, (long) (seconds * 1000), (long) (seconds * 1000));
        }
    }

    /** Writes a line of the event for each database (those of the collection when none are named). */
    public static synchronized void write(String event, String[] dbs) {
        if (out == null)
            return;
        dbs = dbs == null || dbs.length == 0 ? autoDbs : dbs;
        for (int i = 0; dbs != null && i < dbs.length; i++) {
            StringBuffer b = new StringBuffer(System.currentTimeMillis() + " " + event.replace(' ', '_') + " " + dbs[i]);
            for (int j = 0; j < autoStats.length; j++)
                b.append(' ').append(Store.exists(dbs[i]) ? String.valueOf(value(dbs[i], autoStats[j])) : "NaN");
            line(b.toString());
        }
    }

    static void line(String text) {
        try {
            out.write(text + "\n");
            out.flush();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    public static synchronized void end() {
        if (timer != null)
            timer.cancel();
        timer = null;
        if (out != null) {
            write("end", null);
            try {
                out.close();
            } catch (IOException e) {
                throw new VException(9605, e.toString());
            }
        }
        out = null;
    }
}
