// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import com.bralevo.fund.VException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Stand-in for the database server's log and counters: the file "log" in the database's folder
 * gets a line for each administrative event and each commit; the database's info counts its
 * commits ("commits", which also numbers them), the objects they wrote ("written") and deleted
 * ("deleted"), and the sessions begun ("sessions", which numbers the connections).
 */
public class DbLog {

    public static void event(String db, String text) {
        if (!Admin.registered(db))
            return;
        try {
            FileOutputStream out = new FileOutputStream(new File(Store.dir(db), "log"), true);
            out.write((new Date() + " " + text + "\n").getBytes());
            out.close();
        } catch (IOException e) {
            throw new VException(9605, e.toString());
        }
    }

    public static long counter(String db, String name) {
        return Long.parseLong(Admin.info(db, name, "0"));
    }

    /** Adds to a counter and gives its new value. */
    public static synchronized long count(String db, String name, long n) {
        long v = counter(db, name) + n;
        Admin.setInfo(db, name, String.valueOf(v));
        return v;
    }

    /**
     * A commit was written (called holding the database's lock): it is counted, logged, and
     * archived for roll-forward when archiving is on. A commit that wrote nothing leaves no trace.
     */
    public static void committed(Db copy) {
        if (copy.touched().isEmpty())
            return;
        int written = 0, deleted = 0;
        for (Enumeration e = copy.touched().keys(); e.hasMoreElements();)
            if (copy.get(((Long) e.nextElement()).longValue()) == null) deleted++;
            else written++;
        long seq = count(copy.name, "commits", 1);
        count(copy.name, "written", written);
        count(copy.name, "deleted", deleted);
        event(copy.name, "commit #" + seq + ": " + written + " objects written, " + deleted + " deleted");
        Backups.archive(copy, seq);
    }

    /**
     * Reads whole lines of the log: forward from the offset, at most count bytes of them; from
     * the end (offset -1) backward, the last lines within count bytes. Gives the lines, the
     * offset after them (forward) or of their start (backward), their bytes and the log's size.
     */
    public static Object[] read(String db, long offset, boolean forward, long count) {
        Store.checkExists(db);
        File f = new File(Store.dir(db), "log");
        byte[] b = f.exists() ? Store.read(f) : new byte[0];
        long size = b.length;
        int start, end;
        if (forward) {
            start = (int) Math.max(0, Math.min(offset, size));
            end = start;
            for (int i = start; i < size && i - start < count; i++)
                if (b[i] == '\n') end = i + 1;
        } else {
            end = (int) (offset < 0 ? size : Math.min(offset, size));
            start = end;
            for (int i = end - 1; i >= 0 && end - i <= count; i--)
                if (i == 0 || b[i - 1] == '\n') start = i;
        }
        String text = new String(b, start, end - start);
        String[] lines = text.length() == 0 ? new String[0] : text.substring(0, text.length() - 1).split("\n", -1);
        return new Object[]{lines, new Long(forward ? end : start), new Long(end - start), new Long(size)};
    }
}
