// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

/**
 * Stand-in for the database server: the result of a select or query, handed out in batches.
 */
public class Cursor {

    public final long[] loids;
    /** the index of the next loid to hand out */
    public int pos;

    public Cursor(long[] loids) {
        this.loids = loids;
    }

    /** The next n loids (all the rest when n is negative), fewer at the end. */
    public long[] next(int n) {
        int count = n < 0 ? loids.length - pos : Math.min(n, loids.length - pos);
        long[] l = new long[count];
        System.arraycopy(loids, pos, l, 0, count);
        pos += count;
        return l;
    }
}
