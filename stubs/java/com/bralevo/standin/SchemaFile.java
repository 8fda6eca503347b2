// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the database server's schema utilities, which read the stand-in's own plain
 * schema file (see README): a line "class Name [: Super ...]" begins a class, each following
 * line "attribute domain [repeat]" gives an attribute, its name as written (also a C++ member
 * name such as "Node::kids.VESet<Link<PObject>>::members"). A domain is o_1b, o_u1b, o_2b,
 * o_u2b, o_4b, o_u4b, o_8b, o_float, o_double or char; "link" or the name of a class makes a
 * link. The repeat is 1 (one value, the default), -1 (an array; "char -1" is a string) or -2 (a
 * list). Renames read lines "rename Class NewName" and "rename Class.attribute newName". Lines
 * starting with # are comments.
 */
public class SchemaFile {

    static {
        Store.message(6020, "SCH_FILE_SYNTAX: The schema file has a line the stand-in doesn't understand");
    }

    static final String[] DOMAINS = {"o_1b", "o_u1b", "o_2b", "o_u2b", "o_4b", "o_u4b", "o_8b", "o_float", "o_double", "char"};
    /** the type codes the client gives attributes of these domains (and 43 a link), for one value */
    static final int[] TYPES = {35, 34, 37, 36, 39, 38, 45, 40, 41, 33};

    /** The classes of the file, each {name, superclass names, attributes each {name, domain, repeat}}. */
    static Vector parse(String file) {
        Vector classes = new Vector();
        Vector attrs = null;
        String[] lines = new String(Store.read(new File(file))).split("\n");
        for (int i = 0; i < lines.length; i++) {
            StringTokenizer t = new StringTokenizer(lines[i], lines[i].trim().matches("class\\s.*") ? " \t,:" : " \t");
            if (!t.hasMoreTokens() || lines[i].trim().startsWith("#"))
                continue;
            String w = t.nextToken();
            if (w.equals("class") && t.hasMoreTokens()) {
                String name = t.nextToken();
                Vector supers = new Vector();
                while (t.hasMoreTokens())
                    supers.addElement(t.nextToken());
                attrs = new Vector();
                classes.addElement(new Object[]{name, supers.toArray(new String[supers.size()]), attrs});
            } else if (attrs != null && t.hasMoreTokens()) {
                String domain = t.nextToken();
                String repeat = t.hasMoreTokens() ? t.nextToken() : "1";
                if (!repeat.equals("1") && !repeat.equals("-1") && !repeat.equals("-2") || t.hasMoreTokens())
                    throw Store.error(6020, file + ":" + (i + 1));
                attrs.addElement(new String[]{w, domain, repeat});
            } else {
                throw Store.error(6020, file + ":" + (i + 1));
            }
        }
        return classes;
    }

    static Obj[] attributes(Db d, Loids loids, Vector attrs) {
        Obj[] a = new Obj[attrs.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = attribute(d, loids, (String[]) attrs.elementAt(i));
        return a;
    }

    static Obj attribute(Db d, Loids loids, String[] a) {
        int repeat = Integer.parseInt(a[2]);
        int type = 43;
        String domain = a[1].equals("link") ? "" : a[1];
        for (int i = 0; i < DOMAINS.length; i++)
            if (DOMAINS[i].equals(a[1]))
                type = TYPES[i];
        return Schema.newAttribute(d, loids, a[0], domain, repeat, "", type + (repeat == -1 ? 96 : repeat == -2 ? 224 : 0));
    }

    /** defineschema: defines the classes of the file; -f first drops a class defined before, with its subclasses and objects. */
    public static void define(String db, String file, Hashtable o) {
        Admin.dba(db, o);
        Vector classes = parse(file);
        Db d = Store.readDb(db);
        Loids loids = new Loids(db, d.dbid);
        for (int i = 0; i < classes.size(); i++) {
            Object[] c = (Object[]) classes.elementAt(i);
            Obj old = d.classObj((String) c[0]);
            if (old != null && o.get("-f") != null)
                drop(d, old);
            Schema.defineClass(d, loids, (String) c[0], (String[]) c[1], attributes(d, loids, (Vector) c[2]));
        }
        Store.commit(d);
    }

    /** Drops a class with its subclasses, their own attributes and their objects. */
    static void drop(Db d, Obj c) {
        long[] subs = (long[]) c.values.get("subclses");
        for (int i = 0; i < subs.length; i++)
            drop(d, d.get(subs[i]));
        Schema.dropClass(d, (String) c.values.get("name"));
    }

    /**
     * evolveschema: defines the classes of the file that are new, and gives those defined before
     * the file's attributes (their superclasses stay): an attribute of the same name, domain and
     * repeat is kept with its values, the others are added; one no longer in the file is dropped
     * with its values.
     */
    public static void evolve(String db, String file, Hashtable o) {
        Admin.dba(db, o);
        Vector classes = parse(file);
        Db d = Store.readDb(db);
        Loids loids = new Loids(db, d.dbid);
        for (int i = 0; i < classes.size(); i++) {
            Object[] c = (Object[]) classes.elementAt(i);
            Obj cls = d.classObj((String) c[0]);
            if (cls == null) {
                Schema.defineClass(d, loids, (String) c[0], (String[]) c[1], attributes(d, loids, (Vector) c[2]));
                continue;
            }
            Vector attrs = (Vector) c[2], old = Schema.attrs(cls), own = new Vector();
            for (int j = 0; j < attrs.size(); j++) {
                String[] a = (String[]) attrs.elementAt(j);
                Obj x = d.attribute(cls.loid, a[0]);
                if (x != null && old.contains(new Long(x.loid)) && same(d, x, a))
                    own.addElement(new Long(x.loid));
                else
                    own.addElement(new Long(attribute(d, loids, a).loid));
            }
            for (int j = 0; j < old.size(); j++)
                if (!own.contains(old.elementAt(j))) {
                    Obj a = d.get(((Long) old.elementAt(j)).longValue());
                    values(d, (String) c[0], (String) a.values.get("name"), null);
                    d.remove(a.loid);
                }
            Schema.changeAttrs(d, cls, own);
        }
        Store.commit(d);
    }

    /** Whether the attribute object has the domain and repeat that the file gives. */
    static boolean same(Db d, Obj x, String[] a) {
        Obj domain = d.classObj(a[1]);
        long loid = a[1].equals("link") ? 0 : domain == null ? -1 : domain.loid;
        return x.values.get("repfactor").equals(new Integer(a[2])) && ((Long) x.values.get("domain")).longValue() == loid;
    }

    /** Moves the values of an attribute of the objects of a class and its subclasses to another name (null drops them). */
    static void values(Db d, String cls, String from, String to) {
        Vector objects = d.instances(cls, true);
        for (int i = 0; i < objects.size(); i++) {
            Obj x = (Obj) objects.elementAt(i);
            Object v = x.values.remove(from);
            if (v != null && to != null)
                x.values.put(to, v);
            d.put(x);
        }
    }

    /** renameschema: renames the classes and attributes that the file's rename lines name. */
    public static void rename(String db, String file, Hashtable o) {
        Admin.dba(db, o);
        Db d = Store.readDb(db);
        String[] lines = new String(Store.read(new File(file))).split("\n");
        for (int i = 0; i < lines.length; i++) {
            String[] w = lines[i].trim().split("\\s+");
            if (w[0].length() == 0 || w[0].startsWith("#"))
                continue;
            if (w.length != 3 || !w[0].equals("rename"))
                throw Store.error(6020, file + ":" + (i + 1));
            int dot = w[1].indexOf('.');
            String cname = dot < 0 ? w[1] : w[1].substring(0, dot);
            Obj c = d.classObj(cname);
            if (c == null)
                throw Store.error(6002, cname);
            if (dot < 0) {
                if (d.classObj(w[2]) != null)
                    throw Store.error(6003, w[2]);
                c.values.put("name", w[2]);
                d.put(c);
            } else {
                Obj a = d.attribute(c.loid, w[1].substring(dot + 1));
                if (a == null)
                    throw Store.error(6012, w[1]);
                a.values.put("name", w[2]);
                d.put(a);
                values(d, cname, w[1].substring(dot + 1), w[2]);
            }
        }
        Store.commit(d);
    }
}
