// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the database server's comparisons: of a database's BE profile with a profile,
 * and of the objects of two databases, an object being the same in both when it has the same
 * loid, class and attribute values (so that a copy compares as equal to its original).
 */
public class Compare {

    /** The database, or the pair it is in, master first. */
    public static Vector pair(String db, Hashtable o) {
        Admin.dba(db, o);
        Vector v = new Vector();
        v.addElement(db);
        String other = Admin.partner(db);
        if (other != null)
            v.insertElementAt(other, "master".equals(Admin.info(db, "role", "")) ? 1 : 0);
        return v;
    }

    /**
     * How the BE profile of the database differs from the profile file named (the default
     * profile when none is named): "+ line" for a line only the database has, "- line" for one
     * only the profile has.
     */
    public static String profile(String db, String profileFile) {
        Vector mine = lines(Admin.profile(db, 0));
        Vector theirs = profileFile == null || profileFile.trim().length() == 0 ? lines(Admin.BE_DEFAULTS)
                : nonEmpty(new String(Store.read(new File(profileFile))).split("\n"));
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < mine.size(); i++)
            if (!theirs.contains(mine.elementAt(i)))
                b.append("\n+ ").append(mine.elementAt(i));
        for (int i = 0; i < theirs.size(); i++)
            if (!mine.contains(theirs.elementAt(i)))
                b.append("\n- ").append(theirs.elementAt(i));
        return b.length() == 0 ? "no differences" : b.substring(1);
    }

    static Vector lines(String[] pairs) {
        Vector v = new Vector();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            v.addElement(pairs[i] + " " + pairs[i + 1]);
        return v;
    }

    static Vector nonEmpty(String[] lines) {
        Vector v = new Vector();
        for (int i = 0; i < lines.length; i++)
            if (lines[i].trim().length() > 0)
                v.addElement(lines[i]);
        return v;
    }

    /** The loids only in the first database, only in the second, and in both with other values. */
    public static Vector[] objects(String db, String other, Hashtable o) {
        Admin.dba(db, o);
        Admin.dba(other, o);
        Db a = Store.readDb(db), b = Store.readDb(other);
        Vector[] d = {new Vector(), new Vector(), new Vector()};
        for (Enumeration e = a.objects.keys(); e.hasMoreElements();) {
            Long loid = (Long) e.nextElement();
            Obj x = (Obj) a.objects.get(loid), y = (Obj) b.objects.get(loid);
            if (y == null)
                d[0].addElement(loid);
            else if (!same(x, y))
                d[2].addElement(loid);
        }
        for (Enumeration e = b.objects.keys(); e.hasMoreElements();) {
            Long loid = (Long) e.nextElement();
            if (a.objects.get(loid) == null)
                d[1].addElement(loid);
        }
        for (int i = 0; i < d.length; i++)
            Collections.sort(d[i]);
        return d;
    }

    static boolean same(Obj x, Obj y) {
        if (x.cls != y.cls || !x.values.keySet().equals(y.values.keySet()))
            return false;
        for (Enumeration e = x.values.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            if (!java.util.Objects.deepEquals(x.values.get(k), y.values.get(k)))
                return false;
        }
        return true;
    }

    /**
     * Writes each difference to the file, a line each ("only in db: loid class", "differs:
     * loid class"), and gives their number.
     */
    public static int report(String db, String other, Hashtable o, String file) {
        Vector[] d = objects(db, other, o);
        Db a = Store.readDb(db), b = Store.readDb(other);
        StringBuffer s = new StringBuffer();
        String[] what = {"only in " + db, "only in " + other, "differs"};
        for (int i = 0; i < d.length; i++)
            for (int j = 0; j < d[i].size(); j++) {
                long loid = ((Long) d[i].elementAt(j)).longValue();
                Db in = i == 1 ? b : a;
                s.append(what[i]).append(": ").append(loid).append(' ').append(in.classNameOf(in.get(loid))).append('\n');
            }
        Store.write(new File(file), s.toString().getBytes());
        return d[0].size() + d[1].size() + d[2].size();
    }
}
