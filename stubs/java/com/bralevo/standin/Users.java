// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.standin;

import java.io.File;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the database server: the users of a database and its open sessions, kept in its
 * folder. "users" holds one line a user: name, password, privilege, type and creation time,
 * separated by tabs; the owner who made the database is its DBA user, and the name PUBLIC_ALL
 * stands for public access. "sessions" holds a file for each open session (named by the
 * program's process id and the session's name), so that other programs see it too.
 * <p>
 * A session with a user name (setuserlogin) opens the database only if it holds that user with
 * that password. A session without one runs as the user of the program, which must be a user of
 * the database, or the database must have public access.
 */
public class Users {

    public static final String PUBLIC = "PUBLIC_ALL";

    static {
        Store.message(7011, "DB_LOGIN: The database holds no such user with this password");
        Store.message(7012, "DB_USER_EXISTS: The database already holds this user");
        Store.message(7013, "DB_NO_SUCH_USER: The database holds no such user");
    }

    /** the login that each session owner gave before it began or connected: owner to {user, password} */
    static final Map logins = new IdentityHashMap();

    public static synchronized void login(Object owner, String user, String password) {
        if (user == null)
            logins.remove(owner);
        else
            logins.put(owner, new String[]{user, password == null ? "" : password});
    }

    static synchronized String[] login(Object owner) {
        return (String[]) logins.get(owner);
    }

    // ------------------------------------------------------------------
    // The users

    static File usersFile(String db) {
        return new File(Store.dir(db), "users");
    }

    /** The users, each {name, password, privilege, type, created}. */
    public static Vector users(String db) {
        Admin.checkRegistered(db);
        Vector v = new Vector();
        File f = usersFile(db);
        StringTokenizer lines = new StringTokenizer(f.exists() ? new String(Store.read(f)) : "", "\n");
        while (lines.hasMoreTokens())
            v.addElement(lines.nextToken().split("\t", -1));
        return v;
    }

    static void write(String db, Vector users) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < users.size(); i++) {
            String[] u = (String[]) users.elementAt(i);
            for (int j = 0; j < u.length; j++)
                b.append(j == 0 ? "" : "\t").append(u[j]);
            b.append('\n');
        }
        Store.write(usersFile(db), b.toString().getBytes());
    }

    static String[] user(Vector users, String name) {
        for (int i = 0; i < users.size(); i++)
            if (((String[]) users.elementAt(i))[0].equals(name))
                return (String[]) users.elementAt(i);
        return null;
    }

    /** The password of a user of the database, or null when it holds no such user. */
    public static String password(String db, String name) {
        String[] u = user(users(db), name);
        return u == null ? null : u[1];
    }

    public static synchronized void add(String db, String name, String password, String privilege, String type) {
        Vector v = users(db);
        if (user(v, name) != null)
            throw Store.error(7012, name);
        v.addElement(new String[]{name, password, privilege, type, new java.util.Date().toString()});
        write(db, v);
    }

    /**
     * dbuser: -add, -delete or -chpasswd, of the user -n (with -passwd, -m privilege, -role, and
     * for -chpasswd -opasswd the old password), or with -P of public access. A user changing a
     * password gives the old one instead of the DBA's password.
     */
    public static synchronized void dbuser(String db, Hashtable o) {
        if (o.get("-add") != null || o.get("-delete") != null || o.get("-chpasswd") == null)
            Admin.dba(db, o);
        String name = o.get("-P") != null ? PUBLIC : Admin.option(o, "-n");
        if (name == null || name.length() == 0)
            throw Store.error(7010, "dbuser needs -n name or -P");
        String password = Admin.option(o, "-passwd");
        String privilege = Admin.option(o, "-m");
        Vector v = users(db);
        String[] u = user(v, name);
        if (o.get("-add") != null) {
            String type = o.get("-P") != null ? "public" : o.get("-role") != null ? Admin.option(o, "-role") : "user";
            add(db, name, password == null ? "" : password, privilege == null ? "rw" : privilege, type);
            return;
        }
        if (u == null)
            throw Store.error(7013, name);
        if (o.get("-delete") != null) {
            v.removeElement(u);
        } else if (o.get("-chpasswd") != null) {
            if (!u[1].equals(Admin.option(o, "-opasswd")))
                throw Store.error(7011, name);
            u[1] = password == null ? "" : password;
        } else {
            throw Store.error(7010, "dbuser needs -add, -delete or -chpasswd");
        }
        write(db, v);
    }

    // ------------------------------------------------------------------
    // Sessions

    static File sessionFile(String db, String session) {
        return new File(new File(Store.dir(db), "sessions"),
                ProcessHandle.current().pid() + "." + session.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    /**
     * Checks that the session may open the database (started, not unstartable, its login held,
     * the DBA only in the DBA-only modes, alone in single-connection mode) and records it there.
     */
    public static void open(SessionState s, String db) {
        Store.checkExists(db);
        if (Admin.stopped(db))
            throw Store.error(7004, db);
        int mode = Admin.mode(db);
        if (mode == 4)
            throw Store.error(7005, db);
        String[] login = login(s.owner);
        String user = user(s);
        if (login != null) {
            if (user.equals(PUBLIC) || !login[1].equals(password(db, user)))
                throw Store.error(7011, user);
        } else if (usersFile(db).exists() && password(db, user) == null && password(db, PUBLIC) == null) {
            throw Store.error(7011, user);
        }
        if ((mode == 1 || mode == 2) && !user.equals(Admin.owner(db)))
            throw Store.error(7006, db);
        if (mode == 1 && sessions(db).size() > 0)
            throw Store.error(7006, db);
        File f = sessionFile(db, s.name);
        f.getParentFile().mkdirs();
        Store.write(f, (s.name + "\n" + user + "\n" + DbLog.count(db, "sessions", 1) + "\n").getBytes());
    }

    /** The user a session runs as: its login, or the user of the program. */
    public static String user(SessionState s) {
        String[] login = login(s.owner);
        return login == null ? System.getProperty("user.name") : login[0];
    }

    /** The session ended: it is no longer open in its databases. */
    public static void close(SessionState s) {
        for (java.util.Enumeration e = s.dbs.keys(); e.hasMoreElements();)
            sessionFile((String) e.nextElement(), s.name).delete();
        login(s.owner, null, null);
    }

    /**
     * The sessions open in the database, each {session name, user, process id, connection id}, in
     * the order they began; those of programs that ended without ending them are dropped.
     */
    public static Vector sessions(String db) {
        Vector v = new Vector();
        File[] l = new File(Store.dir(db), "sessions").listFiles();
        for (int i = 0; l != null && i < l.length; i++) {
            String pid = l[i].getName().substring(0, l[i].getName().indexOf('.'));
            if (!ProcessHandle.of(Long.parseLong(pid)).isPresent()) {
                l[i].delete();
                continue;
            }
            String[] text = new String(Store.read(l[i])).split("\n");
            if (text.length > 2)
                v.addElement(new String[]{text[0], text[1], pid, text[2]});
        }
        java.util.Collections.sort(v, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return Long.compare(Long.parseLong(((String[]) a)[3]), Long.parseLong(((String[]) b)[3]));
            }
        });
        return v;
    }
}
