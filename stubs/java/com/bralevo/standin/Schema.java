// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.util.Vector;

/**
 * Stand-in for the database server: defines classes and their attributes as schema objects.
 */
public class Schema {

    /** A class the database holds itself (class, attribute, and the domains of attributes). */
    public static Obj systemClass(Db data, Loids loids, String name) {
        Obj c = data.classObj(name);
        if (c != null)
            return c;
        long loid = loids.next();
        if (name.equals("class"))
            data.classes.put(name, new Long(loid));
        c = new Obj(loid, data.classLoid("class"));
        c.values.put("name", name);
        c.values.put("attrs", new long[0]);
        c.values.put("supclses", new long[0]);
        c.values.put("subclses", new long[0]);
        c.values.put("#system", Boolean.TRUE);
        data.put(c);
        return c;
    }

    public static boolean isSystem(Obj cls) {
        return cls.values.get("#system") != null;
    }

    /**
     * An attribute object: its name, the class object of its domain (none for "" ), its repeat
     * factor, its auxinfo text, and the type code the client gave it.
     */
    public static Obj newAttribute(Db data, Loids loids, String name, String domain, int repfactor,
                                   String auxinfo, int type) {
        Obj a = new Obj(loids.next(), systemClass(data, loids, "attribute").loid);
        a.values.put("name", name);
        a.values.put("domain", new Long(domain == null || domain.length() == 0 ? 0
                : systemClassOrClass(data, loids, domain).loid));
        a.values.put("repfactor", new Integer(repfactor));
        a.values.put("auxinfo", auxinfo == null ? "" : auxinfo);
        a.values.put("#type", new Integer(type));
        data.put(a);
        return a;
    }

    static Obj systemClassOrClass(Db data, Loids loids, String name) {
        Obj c = data.classObj(name);
        return c != null ? c : systemClass(data, loids, name);
    }

    /**
     * Defines a class with the given superclasses (which must exist) and attributes; it has the
     * attributes of its superclasses first, then its own.
     */
    public static Obj defineClass(Db data, Loids loids, String name, String[] supers, Obj[] attrs) {
        if (data.classObj(name) != null)
            throw Store.error(6003, name);
        long[] sup = new long[supers == null ? 0 : supers.length];
        Vector all = new Vector();
        for (int i = 0; i < sup.length; i++) {
            Obj s = data.classObj(supers[i]);
            if (s == null)
                throw Store.error(6002, supers[i]);
            sup[i] = s.loid;
            long[] inherited = (long[]) s.values.get("attrs");
            for (int j = 0; j < inherited.length; j++)
                if (!all.contains(new Long(inherited[j]))) all.addElement(new Long(inherited[j]));
        }
        for (int i = 0; i < attrs.length; i++)
            all.addElement(new Long(attrs[i].loid));
        Obj c = new Obj(loids.next(), data.classLoid("class"));
        c.values.put("name", name);
        c.values.put("attrs", toLongs(all));
        c.values.put("supclses", sup);
        c.values.put("subclses", new long[0]);
        data.put(c);
        for (int i = 0; i < sup.length; i++) {
            Obj s = data.get(sup[i]);
            s.values.put("subclses", append((long[]) s.values.get("subclses"), c.loid));
            data.put(s);
        }
        return c;
    }

    public static long[] toLongs(Vector v) {
        long[] l = new long[v.size()];
        for (int i = 0; i < l.length; i++)
            l[i] = ((Long) v.elementAt(i)).longValue();
        return l;
    }

    public static long[] append(long[] a, long x) {
        long[] b = new long[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = x;
        return b;
    }
}
