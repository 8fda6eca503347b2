// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.fund;

import java.util.Hashtable;

/**
 * Stand-in for the native methods of BufDesc (the database client library, which can't be had):
 * a BufDesc carries one query value, kept here under the id its guts field holds.
 */
class BufDescStandIn {

    static final Hashtable values = new Hashtable();
    static long ids;

    static synchronized BufDesc setLength(BufDesc self, int length) {
        if (self.guts == 0)
            self.guts = ++ids;
        return self;
    }

    static synchronized BufDesc put(BufDesc self, Object v) {
        setLength(self, 0);
        values.put(new Long(self.guts), v);
        return self;
    }

    /** The value a BufDesc carries. */
    static synchronized Object value(BufDesc b) {
        return b == null ? null : values.get(new Long(b.guts));
    }

    static synchronized void finalize(BufDesc self) {
        values.remove(new Long(self.guts));
    }

    static synchronized BufDesc fixClone(BufDesc self) {
        Object v = value(self);
        self.guts = 0;
        return v == null ? setLength(self, 0) : put(self, v);
    }

    static BufDesc putBool(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc put1b(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc putU1b(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc put2b(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc putU2b(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc put4b(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc putU4b(BufDesc self, int x) {
        return put(self, new Integer(x));
    }

    static BufDesc put8b(BufDesc self, long x) {
        return put(self, new Long(x));
    }

    static BufDesc putFloat(BufDesc self, float x) {
        return put(self, new Float(x));
    }

    static BufDesc putDouble(BufDesc self, double x) {
        return put(self, new Double(x));
    }

    static BufDesc putLink(BufDesc self, MHandle x) {
        return put(self, new Long(x == null ? 0 : x.h_cod));
    }

    static BufDesc put1bVstr(BufDesc self, byte[] x) {
        return put(self, CapiStandIn.copy(x));
    }

    /** A set of links for a query, as their loids. */
    static BufDesc putLinkVstrForQuery(BufDesc self, Handle[] x) {
        return put(self, CapiStandIn.loids(x));
    }

    static BufDesc putString(BufDesc self, String x) {
        return put(self, x);
    }

    static BufDesc putString8Bit(BufDesc self, String x) {
        return put(self, x);
    }

    static BufDesc putStringForQuery(BufDesc self, String x) {
        return put(self, x);
    }

    static BufDesc putString8BitForQuery(BufDesc self, String x) {
        return put(self, x);
    }
}
