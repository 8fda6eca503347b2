// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.util.Vector;

/**
 * Stand-in for the database server: defines classes and their attributes as schema objects, and
 * changes them (schema evolution).
 */
public class Schema {

    /** A class the database holds itself (class, attribute, and the domains of attributes). */
    public static Obj systemClass(Db data, Loids loids, String name) {
        Obj c = data.classObj(name);
        if (c != null)
            return c;
        long loid = loids.next(data);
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
        Obj a = new Obj(loids.next(data), systemClass(data, loids, "attribute").loid);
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
     * Defines a class with the given superclasses (which must exist) and attributes; its "attrs"
     * are its own attributes (those of its superclasses are theirs).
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
        }
        for (int i = 0; i < attrs.length; i++)
            all.addElement(new Long(attrs[i].loid));
        Obj c = new Obj(loids.next(data), data.classLoid("class"));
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

    /** The loids as a Vector of Longs (none when null). */
    public static Vector toVector(long[] l) {
        Vector v = new Vector();
        for (int i = 0; l != null && i < l.length; i++)
            v.addElement(new Long(l[i]));
        return v;
    }

    public static long[] append(long[] a, long x) {
        long[] b = new long[a.length + 1];
        System.arraycopy(a, 0, b, 0, a.length);
        b[a.length] = x;
        return b;
    }

    // ------------------------------------------------------------------
    // Schema evolution: a class's own attribute list changes (its subclasses inherit it), and the
    // stored objects keep the values of the attributes that stay (an added attribute has no value,
    // so it reads as its default).

    static {
        Store.message(6004, "SCH_HAS_SUBCLASSES: Class has subclasses");
        Store.message(6011, "SCH_ATTR_DEFINED: Attribute is already defined in the class");
    }

    public static Obj classNamed(Db data, String name) {
        Obj c = data.classObj(name);
        if (c == null)
            throw Store.error(6002, name);
        return c;
    }

    /** The attributes a class defines itself. */
    static Vector attrs(Obj c) {
        return toVector((long[]) c.values.get("attrs"));
    }

    /** The class's own attribute of that name. */
    static Obj ownAttr(Db data, Obj c, String name) {
        Vector own = attrs(c);
        for (int i = 0; i < own.size(); i++) {
            Obj a = data.get(((Long) own.elementAt(i)).longValue());
            if (name.equals(a.values.get("name"))) return a;
        }
        throw Store.error(6012, name);
    }

    /** Gives a class its new attribute list. */
    static void changeAttrs(Db data, Obj c, Vector attrs) {
        c.values.put("attrs", toLongs(attrs));
        data.put(c);
    }

    /** Puts the new attribute objects at pos of the class's attributes (at the end if pos is past it). */
    public static void insertAttrs(Db data, String cls, Obj[] added, int pos) {
        Obj c = classNamed(data, cls);
        Vector all = attrs(c);
        Vector names = new Vector();
        for (int i = 0; i < added.length; i++) {
            String n = (String) added[i].values.get("name");
            if (data.attribute(c.loid, n) != null || names.contains(n)) {
                for (int j = 0; j < added.length; j++)
                    data.remove(added[j].loid);
                throw Store.error(6011, n);
            }
            names.addElement(n);
        }
        if (pos < 0 || pos > all.size())
            pos = all.size();
        for (int i = 0; i < added.length; i++)
            all.insertElementAt(new Long(added[i].loid), pos + i);
        changeAttrs(data, c, all);
    }

    /** Drops an attribute the class defines, and its values from the objects of the class and its subclasses. */
    public static void dropAttr(Db data, String cls, String name) {
        Obj c = classNamed(data, cls);
        Obj a = ownAttr(data, c, name);
        Vector all = attrs(c);
        all.removeElement(new Long(a.loid));
        changeAttrs(data, c, all);
        data.remove(a.loid);
        Vector objs = data.instances(cls, true);
        for (int i = 0; i < objs.size(); i++) {
            Obj o = (Obj) objs.elementAt(i);
            o.values.remove(name);
            data.put(o);
        }
    }

    /** Renames an attribute the class defines; the objects keep their values under the new name. */
    public static void renameAttr(Db data, String cls, String name, String newName) {
        Obj c = classNamed(data, cls);
        Obj a = ownAttr(data, c, name);
        if (data.attribute(c.loid, newName) != null)
            throw Store.error(6011, newName);
        a.values.put("name", newName);
        data.put(a);
        Vector objs = data.instances(cls, true);
        for (int i = 0; i < objs.size(); i++) {
            Obj o = (Obj) objs.elementAt(i);
            Object v = o.values.remove(name);
            if (v != null) o.values.put(newName, v);
            data.put(o);
        }
    }

    public static void renameClass(Db data, String cls, String newName) {
        Obj c = classNamed(data, cls);
        if (data.classObj(newName) != null)
            throw Store.error(6003, newName);
        data.classes.remove(cls);
        c.values.put("name", newName);
        data.put(c);
    }

    /** Drops the instances of the class itself (not those of its subclasses). */
    public static void dropInstances(Db data, String cls) {
        classNamed(data, cls);
        Vector objs = data.instances(cls, false);
        for (int i = 0; i < objs.size(); i++)
            data.remove(((Obj) objs.elementAt(i)).loid);
    }

    /** Drops a class that has no subclasses, with its instances and its own attributes. */
    public static void dropClass(Db data, String cls) {
        Obj c = classNamed(data, cls);
        if (((long[]) c.values.get("subclses")).length > 0)
            throw Store.error(6004, cls);
        dropInstances(data, cls);
        Vector own = attrs(c);
        for (int i = 0; i < own.size(); i++)
            data.remove(((Long) own.elementAt(i)).longValue());
        long[] sup = (long[]) c.values.get("supclses");
        for (int i = 0; i < sup.length; i++) {
            Obj s = data.get(sup[i]);
            Vector sub = new Vector();
            long[] l = (long[]) s.values.get("subclses");
            for (int j = 0; j < l.length; j++)
                if (l[j] != c.loid) sub.addElement(new Long(l[j]));
            s.values.put("subclses", toLongs(sub));
            data.put(s);
        }
        data.remove(c.loid);
    }
}
