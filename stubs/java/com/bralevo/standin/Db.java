// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the database server: the data of one database, as a session's copy or as kept
 * in the database's file. Every object is an Obj by loid; the schema is objects too, so that it
 * reads through the ordinary attribute getters: a class is an object of class "class" (its
 * "name", "attrs" (its own attributes), "supclses" and "subclses"), an attribute one of class "attribute" ("name",
 * "domain", "repfactor" and "auxinfo").
 */
public class Db implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public int dbid;
    /** loid to Obj */
    public Hashtable objects = new Hashtable();
    /** class name to the loid of its class object */
    public Hashtable classes = new Hashtable();
    /** the state of the database's file when this copy was read */
    public transient String stamp;
    /** the loids this copy changed since it was read */
    private transient Hashtable touched;

    public Hashtable touched() {
        if (touched == null) touched = new Hashtable();
        return touched;
    }

    public void touch(long loid) {
        touched().put(new Long(loid), Boolean.TRUE);
    }

    public Obj get(long loid) {
        return (Obj) objects.get(new Long(loid));
    }

    public void put(Obj o) {
        objects.put(new Long(o.loid), o);
        touch(o.loid);
        if (o.cls == classLoid("class")) {
            // a renamed class drops its old name
            classes.values().remove(new Long(o.loid));
            classes.put(o.values.get("name"), new Long(o.loid));
        }
    }

    public Obj remove(long loid) {
        Obj o = (Obj) objects.remove(new Long(loid));
        touch(loid);
        if (o != null && o.cls == classLoid("class"))
            classes.values().remove(new Long(loid));
        return o;
    }

    /** Puts back the object (or its absence) as the database holds it: no longer changed here. */
    public void restore(long loid, Obj o) {
        if (o == null)
            remove(loid);
        else
            put(o);
        touched().remove(new Long(loid));
    }

    public long classLoid(String className) {
        Long l = (Long) classes.get(className);
        return l == null ? 0 : l.longValue();
    }

    public Obj classObj(String className) {
        return get(classLoid(className));
    }

    public String classNameOf(Obj o) {
        return (String) get(o.cls).values.get("name");
    }

    /** The names of a class and of all its superclasses. */
    public Vector lineage(long cls) {
        Vector v = new Vector();
        Obj c = get(cls);
        if (c == null) return v;
        v.addElement(c.values.get("name"));
        long[] sup = (long[]) c.values.get("supclses");
        for (int i = 0; sup != null && i < sup.length; i++) {
            Vector s = lineage(sup[i]);
            for (int j = 0; j < s.size(); j++)
                if (!v.contains(s.elementAt(j))) v.addElement(s.elementAt(j));
        }
        return v;
    }

    public boolean isInstanceOf(Obj o, String className, boolean inherit) {
        return inherit ? lineage(o.cls).contains(className) : className.equals(classNameOf(o));
    }

    /** The instances of a class (and of its subclasses when deep), in loid order. */
    public Vector instances(String className, boolean deep) {
        Vector v = new Vector();
        for (Enumeration e = objects.elements(); e.hasMoreElements();) {
            Obj o = (Obj) e.nextElement();
            if (isInstanceOf(o, className, deep)) v.addElement(o);
        }
        java.util.Collections.sort(v);
        return v;
    }

    /** The attribute object of the named attribute of a class (its own or inherited), or null. */
    public Obj attribute(long cls, String attrName) {
        Obj c = get(cls);
        long[] attrs = c == null ? null : (long[]) c.values.get("attrs");
        for (int i = 0; attrs != null && i < attrs.length; i++) {
            Obj a = get(attrs[i]);
            if (attrName.equals(a.values.get("name"))) return a;
        }
        long[] sup = c == null ? null : (long[]) c.values.get("supclses");
        for (int i = 0; sup != null && i < sup.length; i++) {
            Obj a = attribute(sup[i], attrName);
            if (a != null) return a;
        }
        return null;
    }

    /**
     * Advances the o_ts_timestamp of each object that this copy writes, whose class has that
     * attribute, past the one the database holds (a new object keeps its own).
     */
    public void advanceTimestamps(Db stored) {
        for (Enumeration e = touched().keys(); e.hasMoreElements();) {
            long loid = ((Long) e.nextElement()).longValue();
            Obj o = get(loid), was = stored.get(loid);
            if (o != null && was != null && attribute(o.cls, "o_ts_timestamp") != null) {
                Number n = (Number) was.values.get("o_ts_timestamp");
                o.values.put("o_ts_timestamp", new Integer(n == null ? 1 : n.intValue() + 1));
            }
        }
    }

    /** Puts this copy's changes over the newer data of the database. */
    public Db over(Db latest) {
        for (Enumeration e = touched().keys(); e.hasMoreElements();) {
            long loid = ((Long) e.nextElement()).longValue();
            Obj o = get(loid);
            if (o == null)
                latest.remove(loid);
            else
                latest.put(o);
        }
        return latest;
    }
}
