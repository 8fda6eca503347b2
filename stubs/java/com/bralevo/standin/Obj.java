// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for the database server: one stored object, its class and its attribute values by
 * attribute name (Integer, Long, Double, String, ..., arrays for repeated attributes, loids for
 * links).
 */
public class Obj implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    public long loid;
    public long cls;
    public Hashtable values = new Hashtable();

    public Obj(long loid, long cls) {
        this.loid = loid;
        this.cls = cls;
    }

    public int compareTo(Object o) {
        long l = ((Obj) o).loid;
        return loid < l ? -1 : loid == l ? 0 : 1;
    }
}
