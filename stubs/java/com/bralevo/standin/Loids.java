// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.File;

/**
 * Stand-in for the database server: hands out the loids of new objects of one database. A loid
 * holds the database id above bit 40 and, shifted by two bits, a number counted in the
 * database's "loid" file (as a handle, a loid with low bits 1 or 3 would be a character or an
 * integer). Each user reserves a block of numbers at a time, so that programs never give out
 * the same loid twice; a new object skips the loids that objects made at a given loid hold.
 */
public class Loids {

    static final int BLOCK = 1024;

    final String db;
    final int dbid;
    long next, limit;

    public Loids(String db, int dbid) {
        this.db = db;
        this.dbid = dbid;
    }

    public long next() {
        if (next == limit) {
            final File f = new File(Store.dir(db), "loid");
            next = ((Long) Store.locked(db, new Store.Locked() {
                public Object run() {
                    long n = f.exists() ? Long.parseLong(new String(Store.read(f)).trim()) : 1;
                    Store.write(f, String.valueOf(n + BLOCK).getBytes());
                    return new Long(n);
                }
            })).longValue();
            limit = next + BLOCK;
        }
        return ((long) dbid << 40) | (next++ << 2);
    }

    /** The next loid that no object of the database copy holds. */
    public long next(Db d) {
        long loid = next();
        while (d.get(loid) != null)
            loid = next();
        return loid;
    }

    public static int dbidOf(long loid) {
        return (int) (loid >>> 40);
    }

    // ------------------------------------------------------------------
    // Loids as text (events, Handle.asString): "dbid.number", the number being the low 40 bits

    public static String asString(long loid) {
        return dbidOf(loid) + "." + (loid & ((1L << 40) - 1));
    }

    public static long parse(String text) {
        int dot = text.indexOf('.');
        return (Long.parseLong(text.substring(0, dot)) << 40) | Long.parseLong(text.substring(dot + 1));
    }
}
