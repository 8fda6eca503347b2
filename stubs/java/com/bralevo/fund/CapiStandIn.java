// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.fund;

import com.bralevo.standin.Admin;
import com.bralevo.standin.Db;
import com.bralevo.standin.Obj;
import com.bralevo.standin.Schema;
import com.bralevo.standin.SessionState;
import com.bralevo.standin.Stats;
import com.bralevo.standin.Store;
import com.bralevo.standin.Users;
import com.bralevo.standin.Vql;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the native methods of Capi (the database client library, which can't be had):
 * sessions, transactions, schema, objects and their attributes, and predicate select, over the
 * stand-in database of com.bralevo.standin.
 */
class CapiStandIn {

    static void initBralevo() {
    }

    static String geterrormessage(int errno) {
        return Store.message(errno);
    }

    static String formaterrormessage(int errno, boolean full) {
        return Store.message(errno);
    }

    static int vjGetVerbosity(Capi self) {
        return 0;
    }

    // ------------------------------------------------------------------
    // Sessions and transactions

    /** The login with which the session begins or connects (a null user: the program's user). */
    static void setuserlogin(Capi self, String user, String password) {
        Users.login(self, user, password);
    }

    static void beginsession(Capi self, String ltx, String db, String name, int options) {
        SessionState.begin(self, db, name, options);
    }

    static void endsession(Capi self, String name, int option) {
        SessionState s = SessionState.named(name);
        if (s == null)
            throw Store.error(8001, name);
        // Ending a session commits its transaction.
        s.commit();
        s.end();
    }

    /** The session of this thread, else the default session, or null. */
    static String getsession() {
        SessionState s = SessionState.current();
        if (s == null)
            s = SessionState.named(SessionState.defaultSession);
        return s == null ? null : s.name;
    }

    static void setdefaultsession(Capi self, String name) {
        SessionState.defaultSession = name;
    }

    static void setsession(Capi self, int option) {
        SessionState.of(self).bind();
    }

    static void leavesession(Capi self, int option) {
        SessionState.of(self).unbind();
    }

    static void setdefaultlock(Capi self, int lockmode) {
        SessionState.of(self).lockmode = lockmode;
    }

    static int getdefaultlock(Capi self) {
        return SessionState.of(self).lockmode;
    }

    static void xactwithvstr(Capi self, HandleVector handles, int action) {
        // 0, 7 and 39 roll back; the others commit. The bits 64, 256 and 512 ask for replica
        // error reports.
        switch (action & ~(64 | 256 | 512)) {
        case 0:
        case 7:
        case 39:
            SessionState.of(self).rollback();
            break;
        default:
            SessionState.of(self).commit();
        }
    }

    /** The databases that the options pick (-all, -d name, -owner user, -dir); the node (@node) is this machine. */
    static Object[] dblist(String db, String options) {
        Vector names = Admin.list(Admin.options(options));
        Vector l = new Vector();
        for (int i = 0; i < names.size(); i++) {
            String n = (String) names.elementAt(i);
            l.addElement(new com.bralevo.util.DBListInfo(n, Store.dbid(n), Admin.info(n, "type", "group"),
                    Admin.owner(n), Admin.created(n).toString(), Admin.info(n, "version", Store.VERSION)));
        }
        return l.toArray(new com.bralevo.util.DBListInfo[l.size()]);
    }

    /** Sets the mode that the option names (-m, -0, -1, -d, -r; -p only prints) and gives its name. */
    static String dbinfo(String db, String options) {
        return Admin.dbinfo(db, Admin.options(options));
    }

    // ------------------------------------------------------------------
    // Schema

    static MHandle locateclass(Capi self, String cls, String db, MHandle out) {
        Obj c = SessionState.of(self).db(db).classObj(cls);
        if (c == null)
            throw Store.error(6002, cls);
        return handle(out, c.loid);
    }

    static MHandle defineclass(Capi self, String cls, String db, SuperBuilder[] supers,
                               AttrBuilder[] attrs, MethBuilder[] meths, MHandle out) {
        SessionState s = SessionState.of(self);
        Db d = s.db(db);
        String[] superNames = new String[supers == null ? 0 : supers.length];
        for (int i = 0; i < superNames.length; i++)
            superNames[i] = ((GSuperBuilder) supers[i]).sb_name;
        Obj[] a = new Obj[attrs == null ? 0 : attrs.length];
        for (int i = 0; i < a.length; i++)
            a[i] = attribute(s, d, (GAttrBuilder) attrs[i]);
        return handle(out, Schema.defineClass(d, s.loids(d), cls, superNames, a).loid);
    }

    /** Defines the class that keeps the roots: a name and a link. */
    static MHandle definecppVAssociate(Capi self, String db, MHandle out) {
        SessionState s = SessionState.of(self);
        Db d = s.db(db);
        Obj[] a = new Obj[]{
                Schema.newAttribute(d, s.loids(d), "VAssociate::name", "char", -1, "", 129),
                Schema.newAttribute(d, s.loids(d), "VAssociate::link", "", 1, "", 43)};
        return handle(out, Schema.defineClass(d, s.loids(d), "VAssociate", new String[0], a).loid);
    }

    /** The attribute object that an attribute builder describes. */
    static Obj attribute(SessionState s, Db d, GAttrBuilder b) {
        MAttr attr = (MAttr) field(b, "ab_attr");
        return Schema.newAttribute(d, s.loids(d), (String) field(b, "ab_name"), (String) field(b, "ab_domain"),
                ((Integer) field(b, "ab_repfactor")).intValue(), (String) field(b, "ab_auxinfo"), attr.ac_type);
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new VException(9605, e.toString());
        }
    }

    static String getJavaTypeFromAuxinfo(Capi self, MHandle attr) {
        return (String) SessionState.of(self).obj(attr.h_cod).values.get("auxinfo");
    }

    static String[] superclasses(Capi self, String cls, String db) {
        return classNames(self, cls, db, "supclses");
    }

    static String[] subclasses(Capi self, String cls, String db) {
        return classNames(self, cls, db, "subclses");
    }

    static String[] classNames(Capi self, String cls, String db, String which) {
        Db d = SessionState.of(self).db(db);
        Obj c = d.classObj(cls);
        if (c == null)
            throw Store.error(6002, cls);
        long[] l = (long[]) c.values.get(which);
        String[] names = new String[l.length];
        for (int i = 0; i < l.length; i++)
            names[i] = (String) d.get(l[i]).values.get("name");
        return names;
    }

    static String classnameof(Capi self, MHandle h) {
        SessionState s = SessionState.of(self);
        return s.dbOf(h.h_cod).classNameOf(s.obj(h.h_cod));
    }

    static MHandle classobjof(Capi self, MHandle h, MHandle out) {
        return handle(out, SessionState.of(self).obj(h.h_cod).cls);
    }

    static boolean isinstanceof(Capi self, MHandle h, String cls, boolean inherit) {
        SessionState s = SessionState.of(self);
        return s.dbOf(h.h_cod).isInstanceOf(s.obj(h.h_cod), cls, inherit);
    }

    static boolean isclassobj(Capi self, MHandle h) {
        SessionState s = SessionState.of(self);
        return s.obj(h.h_cod).cls == s.dbOf(h.h_cod).classLoid("class");
    }

    static String findremoteobj(Capi self, MHandle h, String[] dbnames) {
        return SessionState.of(self).dbOf(h.h_cod).name;
    }

    // ------------------------------------------------------------------
    // Objects

    static MHandle makeobj(Capi self, MHandle cls, MHandle out) {
        SessionState s = SessionState.of(self);
        Db d = s.dbOf(cls.h_cod);
        s.obj(cls.h_cod);
        return handle(out, s.makeObject(d, cls.h_cod).loid);
    }

    static void deleteobj(Capi self, MHandle h) {
        SessionState.of(self).deleteObject(h.h_cod);
    }

    static void locateobj(Capi self, MHandle h, int lockmode) {
        SessionState.of(self).obj(h.h_cod);
    }

    static void getobjectspace(Capi self, MHandle h, Handle cls) {
        SessionState.of(self).obj(h.h_cod);
    }

    static void preptochange(Capi self, MHandle h, int lockmode, int optimistic) {
        SessionState s = SessionState.of(self);
        s.obj(h.h_cod);
        s.dbOf(h.h_cod).touch(h.h_cod);
    }

    static void unpinobj(Capi self, MHandle h) {
    }

    static void releaseobj(Capi self, MHandle h) {
    }

    static void upgradelock(Capi self, MHandle h, int lockmode, int options) {
        SessionState.of(self).obj(h.h_cod);
    }

    static int hashkey(Capi self, MHandle h) {
        return (int) (h.h_cod ^ (h.h_cod >>> 32));
    }

    static boolean iseqobj(Capi self, MHandle a, MHandle b) {
        return a.h_cod == b.h_cod;
    }

    static boolean objIsDeleted(Capi self, MHandle h) {
        return !SessionState.of(self).exists(h.h_cod);
    }

    static boolean objIsNew(Capi self, MHandle h) {
        return SessionState.of(self).made.get(new Long(h.h_cod)) != null;
    }

    static long convertHandleToLong(Capi self, MHandle h) {
        return h.h_cod;
    }

    static MHandle convertLongToHandle(Capi self, long loid, MHandle out) {
        return handle(out, loid);
    }

    static MHandle handle(MHandle out, long loid) {
        out.h_cod = loid;
        return out;
    }

    static MHandle[] handles(Capi self, long[] loids) {
        if (loids == null)
            return null;
        MHandle[] h = new MHandle[loids.length];
        for (int i = 0; i < h.length; i++)
            h[i] = handle(new MHandle((MSession) self), loids[i]);
        return h;
    }

    static long[] loids(Handle[] handles) {
        if (handles == null)
            return null;
        long[] l = new long[handles.length];
        for (int i = 0; i < l.length; i++)
            l[i] = handles[i] == null ? 0 : handles[i]._get_h_cod();
        return l;
    }

    // ------------------------------------------------------------------
    // Attribute values

    /** The stored value of the attribute of the object, or null when it has none. */
    static Object get(Capi self, Handle h, MAttr a) {
        SessionState s = SessionState.of(self);
        Obj o = s.obj(h._get_h_cod());
        check(s, o, a);
        return o.values.get(a.a_name);
    }

    static void put(Capi self, Handle h, MAttr a, Object v) {
        SessionState s = SessionState.of(self);
        Obj o = s.obj(h._get_h_cod());
        check(s, o, a);
        if (v == null)
            o.values.remove(a.a_name);
        else
            o.values.put(a.a_name, v);
        s.dbOf(o.loid).touch(o.loid);
    }

    /** An object of an own class has only the attributes its class defines. */
    static void check(SessionState s, Obj o, MAttr a) {
        Db d = s.dbOf(o.loid);
        if (!Schema.isSystem(d.get(o.cls)) && d.attribute(o.cls, a.a_name) == null)
            throw Store.error(6012, a.a_name);
    }

    static Number number(Capi self, MHandle h, MAttr a) {
        Object v = get(self, h, a);
        return v == null ? new Integer(0) : (Number) v;
    }

    static boolean getBoolean(Capi self, MHandle h, MAttr a) {
        Object v = get(self, h, a);
        return v != null && ((Boolean) v).booleanValue();
    }

    static int getByte(Capi self, MHandle h, MAttr a) {
        return number(self, h, a).intValue();
    }

    static int getShort(Capi self, MHandle h, MAttr a) {
        return number(self, h, a).intValue();
    }

    static int getInt(Capi self, MHandle h, MAttr a) {
        return number(self, h, a).intValue();
    }

    static long getLong(Capi self, MHandle h, MAttr a) {
        return number(self, h, a).longValue();
    }

    static float getFloat(Capi self, MHandle h, MAttr a) {
        return number(self, h, a).floatValue();
    }

    static double getDouble(Capi self, MHandle h, MAttr a) {
        return number(self, h, a).doubleValue();
    }

    static MHandle getHandle(Capi self, MHandle h, MAttr a, MHandle out) {
        return handle(out, number(self, h, a).longValue());
    }

    static String getString(Capi self, MHandle h, MAttr a) {
        return (String) get(self, h, a);
    }

    static String getString8Bit(Capi self, MHandle h, MAttr a) {
        return (String) get(self, h, a);
    }

    static void putBoolean(Capi self, MHandle h, MAttr a, boolean v) {
        put(self, h, a, Boolean.valueOf(v));
    }

    static void putByte(Capi self, MHandle h, MAttr a, byte v) {
        put(self, h, a, new Byte(v));
    }

    static void putShort(Capi self, MHandle h, MAttr a, short v) {
        put(self, h, a, new Short(v));
    }

    static void putInt(Capi self, MHandle h, MAttr a, int v) {
        put(self, h, a, new Integer(v));
    }

    static void putLong(Capi self, MHandle h, MAttr a, long v) {
        put(self, h, a, new Long(v));
    }

    static void putFloat(Capi self, MHandle h, MAttr a, float v) {
        put(self, h, a, new Float(v));
    }

    static void putDouble(Capi self, MHandle h, MAttr a, double v) {
        put(self, h, a, new Double(v));
    }

    static void putHandle(Capi self, MHandle h, MAttr a, MHandle v) {
        put(self, h, a, new Long(v == null ? 0 : v.h_cod));
    }

    static void putString(Capi self, MHandle h, MAttr a, String v) {
        put(self, h, a, v);
    }

    static void putString8Bit(Capi self, MHandle h, MAttr a, String v) {
        put(self, h, a, v);
    }

    // Arrays and lists are kept alike, as arrays; a handle array as the loids.

    static boolean[] getBooleanArray(Capi self, MHandle h, MAttr a) {
        return (boolean[]) copy(get(self, h, a));
    }

    static byte[] getByteArray(Capi self, MHandle h, MAttr a) {
        return (byte[]) copy(get(self, h, a));
    }

    static short[] getShortArray(Capi self, MHandle h, MAttr a) {
        return (short[]) copy(get(self, h, a));
    }

    static int[] getIntArray(Capi self, MHandle h, MAttr a) {
        return (int[]) copy(get(self, h, a));
    }

    static long[] getLongArray(Capi self, MHandle h, MAttr a) {
        return (long[]) copy(get(self, h, a));
    }

    static float[] getFloatArray(Capi self, MHandle h, MAttr a) {
        return (float[]) copy(get(self, h, a));
    }

    static double[] getDoubleArray(Capi self, MHandle h, MAttr a) {
        return (double[]) copy(get(self, h, a));
    }

    static MHandle[] getHandleArray(Capi self, MHandle h, MAttr a) {
        return handles(self, (long[]) get(self, h, a));
    }

    static boolean[] getBooleanList(Capi self, MHandle h, MAttr a) {
        return getBooleanArray(self, h, a);
    }

    static byte[] getByteList(Capi self, MHandle h, MAttr a) {
        return getByteArray(self, h, a);
    }

    static short[] getShortList(Capi self, MHandle h, MAttr a) {
        return getShortArray(self, h, a);
    }

    static int[] getIntList(Capi self, MHandle h, MAttr a) {
        return getIntArray(self, h, a);
    }

    static long[] getLongList(Capi self, MHandle h, MAttr a) {
        return getLongArray(self, h, a);
    }

    static float[] getFloatList(Capi self, MHandle h, MAttr a) {
        return getFloatArray(self, h, a);
    }

    static double[] getDoubleList(Capi self, MHandle h, MAttr a) {
        return getDoubleArray(self, h, a);
    }

    static MHandle[] getHandleList(Capi self, MHandle h, MAttr a) {
        return getHandleArray(self, h, a);
    }

    static String[] getStringList(Capi self, MHandle h, MAttr a) {
        return (String[]) copy(get(self, h, a));
    }

    static void putBooleanArray(Capi self, MHandle h, MAttr a, boolean[] v) {
        put(self, h, a, copy(v));
    }

    static void putByteArray(Capi self, MHandle h, MAttr a, byte[] v) {
        put(self, h, a, copy(v));
    }

    static void putShortArray(Capi self, MHandle h, MAttr a, short[] v) {
        put(self, h, a, copy(v));
    }

    static void putIntArray(Capi self, MHandle h, MAttr a, int[] v) {
        put(self, h, a, copy(v));
    }

    static void putLongArray(Capi self, MHandle h, MAttr a, long[] v) {
        put(self, h, a, copy(v));
    }

    static void putFloatArray(Capi self, MHandle h, MAttr a, float[] v) {
        put(self, h, a, copy(v));
    }

    static void putDoubleArray(Capi self, MHandle h, MAttr a, double[] v) {
        put(self, h, a, copy(v));
    }

    static void putHandleArray(Capi self, MHandle h, MAttr a, MHandle[] v) {
        put(self, h, a, loids(v));
    }

    static void putBooleanList(Capi self, MHandle h, MAttr a, boolean[] v) {
        putBooleanArray(self, h, a, v);
    }

    static void putByteList(Capi self, MHandle h, MAttr a, byte[] v) {
        putByteArray(self, h, a, v);
    }

    static void putShortList(Capi self, MHandle h, MAttr a, short[] v) {
        putShortArray(self, h, a, v);
    }

    static void putIntList(Capi self, MHandle h, MAttr a, int[] v) {
        putIntArray(self, h, a, v);
    }

    static void putLongList(Capi self, MHandle h, MAttr a, long[] v) {
        putLongArray(self, h, a, v);
    }

    static void putFloatList(Capi self, MHandle h, MAttr a, float[] v) {
        putFloatArray(self, h, a, v);
    }

    static void putDoubleList(Capi self, MHandle h, MAttr a, double[] v) {
        putDoubleArray(self, h, a, v);
    }

    static void putHandleList(Capi self, MHandle h, MAttr a, MHandle[] v) {
        putHandleArray(self, h, a, v);
    }

    static void putStringList(Capi self, MHandle h, MAttr a, String[] v) {
        put(self, h, a, copy(v));
    }

    static Object copy(Object array) {
        if (array == null)
            return null;
        int n = java.lang.reflect.Array.getLength(array);
        Object c = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), n);
        System.arraycopy(array, 0, c, 0, n);
        return c;
    }

    static long getLoid(Handle h, AttrHandle a) {
        return number(((MHandle) h).h_session, (MHandle) h, (MAttr) a).longValue();
    }

    static long[] getLoidArray(Handle h, AttrHandleArray a) {
        return (long[]) copy(get(((MHandle) h).h_session, h, (MAttr) a));
    }

    static void putLoid(Handle h, AttrHandle a, long loid) {
        put(((MHandle) h).h_session, h, (MAttr) a, new Long(loid));
    }

    static void putLoidArray(Handle h, AttrHandleArray a, long[] loids) {
        put(((MHandle) h).h_session, h, (MAttr) a, copy(loids));
    }

    // ------------------------------------------------------------------
    // Select

    static MHandle[] pathselect(Capi self, String cls, String db, int levels, int options,
                                int clsLock, int instLock, MPredBlock pred) {
        SessionState s = SessionState.of(self);
        Db d = s.db(db);
        if (d.classObj(cls) == null)
            throw Store.error(6002, cls);
        Vector found = new Vector();
        Vector all = d.instances(cls, (options & Constants.SELECT_DEEP) != 0);
        for (int i = 0; i < all.size(); i++) {
            Obj o = (Obj) all.elementAt(i);
            if (pred == null || matches(d, o, pred))
                found.addElement(new Long(o.loid));
        }
        return handles(self, Schema.toLongs(found));
    }

    static MHandle[] executeVQL(Capi self, String query, String db, BufDesc[] subs, int options,
                                int levels, int clsLock, int instLock) {
        Object[] values = new Object[subs == null ? 0 : subs.length];
        for (int i = 0; i < values.length; i++)
            values[i] = BufDescStandIn.value(subs[i]);
        return handles(self, Vql.select(SessionState.of(self).db(db), query, values));
    }

    static boolean matches(Db d, Obj o, MPredBlock b) {
        Vector parts = new Vector(b.predBlocks);
        parts.addAll(b.predTerms);
        for (int i = 0; i < parts.size(); i++) {
            Object p = parts.elementAt(i);
            boolean m = p instanceof MPredBlock ? matches(d, o, (MPredBlock) p) : matches(d, o, (MPredTerm) p);
            if (b.conj == 0 && !m) return false;
            if (b.conj == 1 && m) return true;
            if (b.conj == 2) return !m;
        }
        return b.conj == 0;
    }

    static boolean matches(Db d, Obj o, MPredTerm t) {
        if (d.attribute(o.cls, t.attr.a_name) == null && !Schema.isSystem(d.get(o.cls)))
            return false;
        Object v = o.values.get(t.attr.a_name);
        Object x = BufDescStandIn.value(t.bufdesc);
        switch (t.relop) {
        case 0: return Vql.compare(v, x) == 0;
        case 1: return Vql.compare(v, x) != 0;
        case 2: return Vql.compare(v, x) < 0;
        case 3: return Vql.compare(v, x) <= 0;
        case 4: return Vql.compare(v, x) > 0;
        case 5: return Vql.compare(v, x) >= 0;
        default:
            throw new VException(9605, "the stand-in has no predicate operator " + t.relop);
        }
    }

    // ------------------------------------------------------------------
    // Database administration (the statics that util.DBUtility reaches)

    static Object[] userlist(String db, String options) {
        Admin.dba(db, Admin.options(options));
        Vector users = Users.users(db);
        com.bralevo.util.DBUserInfo[] l = new com.bralevo.util.DBUserInfo[users.size()];
        for (int i = 0; i < l.length; i++) {
            String[] u = (String[]) users.elementAt(i);
            l[i] = new com.bralevo.util.DBUserInfo(u[0], "", u[2], u[3], u[4]);
        }
        return l;
    }

    /** The mode, as its place in util.database.DatabaseMode: 0 multi-user ... 4 unstartable ... 7 read-only. */
    static int dbmode(String db, String options) {
        Admin.dba(db, Admin.options(options));
        return Admin.mode(db);
    }

    /** The databases with open sessions (the node is this machine). */
    static Object[] activedblist(String host) {
        Vector names = Admin.active();
        com.bralevo.util.ActiveDatabaseInfo[] l = new com.bralevo.util.ActiveDatabaseInfo[names.size()];
        for (int i = 0; i < l.length; i++)
            l[i] = new com.bralevo.util.ActiveDatabaseInfo((String) names.elementAt(i));
        return l;
    }

    /** The environment: the stand-in's version, its folder of databases, where it runs from, its id file. */
    static Object oscp(String db, String options) {
        String root = Store.root().getAbsolutePath();
        return new com.bralevo.util.DBEnvInfo(Store.VERSION, root, root,
                Store.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
                db != null && db.startsWith("@") ? db.substring(1) : "localhost",
                new java.io.File(Store.root(), "dbids").getAbsolutePath());
    }

    /** Utility 13 (dbid) prints the id and name of each database. */
    static void utility(int code, String options, String db) {
        if (code != 13)
            throw Store.error(7010, "the stand-in has no utility " + code);
        String[] names = Store.names();
        for (int i = 0; i < names.length; i++)
            System.out.println(Store.dbid(names[i]) + "\t" + names[i]);
    }

    // ------------------------------------------------------------------
    // Activity and statistics (util.VStatistics)

    /**
     * The open sessions of the database as its connections, each with its transaction; the
     * locks are the objects that the sessions of this program changed in their transaction.
     */
    static Object[][] getactivityinfo(Capi self, String db, com.bralevo.util.DBLockInfo[] locks,
                                      com.bralevo.util.DBTransactionInfo[] xacts, com.bralevo.util.DBConnectInfo[] conns) {
        Store.checkExists(db);
        Vector sessions = Users.sessions(db), lockList = new Vector();
        com.bralevo.util.DBConnectInfo[] c = new com.bralevo.util.DBConnectInfo[sessions.size()];
        com.bralevo.util.DBTransactionInfo[] t = new com.bralevo.util.DBTransactionInfo[sessions.size()];
        for (int i = 0; i < c.length; i++) {
            String[] s = (String[]) sessions.elementAt(i);
            int pid = Integer.parseInt(s[2]), conn = Integer.parseInt(s[3]);
            String xact = pid + "." + conn;
            SessionState own = pid == ProcessHandle.current().pid() ? SessionState.named(s[0]) : null;
            Db copy = own == null ? null : (Db) own.dbs.get(db);
            for (Enumeration e = copy == null ? new Vector().elements() : copy.touched().keys(); e.hasMoreElements();)
                lockList.addElement(new com.bralevo.util.DBLockInfo(0, Constants.WLOCK,
                        handle(new MHandle((MSession) self), ((Long) e.nextElement()).longValue()), xact));
            c[i] = new com.bralevo.util.DBConnectInfo("", "", pid, 0, conn, db, "", 0, "", "", pid, 0, s[1], s[0]);
            t[i] = new com.bralevo.util.DBTransactionInfo(conn, 0, copy == null ? 0 : copy.touched().size(), s[0], xact);
        }
        return new Object[][]{(Object[]) lockList.toArray(new com.bralevo.util.DBLockInfo[lockList.size()]), t, c};
    }

    static void collectstats(int[] stats, String db, int connection, boolean on) {
        Stats.collect(stats, db, connection, on);
    }

    static double[] getstats(int[] stats, String db, int connection) {
        return Stats.get(stats, db, connection);
    }

    /** Automatic collection of the statistics (null: all) of the databases, written to the file. */
    static void autostatsbegin(int[] stats, String[] dbs, double seconds, int[] functions, String file) {
        Stats.begin(stats, dbs, seconds, file);
    }

    static void autostatsenter(String function, String[] dbs) {
        Stats.write("enter " + function, dbs);
    }

    static void autostatsexit(String function, String[] dbs) {
        Stats.write("exit " + function, dbs);
    }

    static void autostatswrite(String[] dbs, String comments) {
        Stats.write(comments == null || comments.length() == 0 ? "write" : comments, dbs);
    }

    static void autostatsend() {
        Stats.end();
    }
}
