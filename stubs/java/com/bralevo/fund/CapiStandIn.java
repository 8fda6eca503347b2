// Stand-in for the native library and the database server, which can't be had (see README).
package com.bralevo.fund;

import com.bralevo.event.EventMessage;
import com.bralevo.event.SessionEvents;
import com.bralevo.standin.Admin;
import com.bralevo.standin.Cursor;
import com.bralevo.standin.Db;
import com.bralevo.standin.Events;
import com.bralevo.standin.Loids;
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
        try {
            return SessionState.of(self).setting("verbosity");
        } catch (VException e) {
            return 0;
        }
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
        s.unlockAll();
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
        // 2 and 18 (checkpoint) keep the locks and the cache, 6, 7, 22, 39 and 129 (retain) keep
        // the cache.
        SessionState s = SessionState.of(self);
        int a = action & ~(64 | 256 | 512);
        if (a == 0 || a == 7 || a == 39)
            s.rollback();
        else
            s.commit();
        if (a != 2 && a != 18)
            s.unlockAll();
        if (a == 0 || a == 1 || a == 5) {
            s.cached.clear();
            s.pinned.clear();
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

    /** The class in the database, or in the first member of a logical database that has it. */
    static MHandle locateclass(Capi self, String cls, String db, MHandle out) {
        SessionState s = SessionState.of(self);
        String[] members = s.members(db);
        for (int i = 0; i < members.length; i++) {
            Obj c = s.db(members[i]).classObj(cls);
            if (c != null)
                return handle(out, c.loid);
        }
        throw Store.error(6002, cls);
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

    /** The Attr kinds of the domains; a link (no domain, or a class) is a Handle. */
    static final Hashtable ATTR_KINDS = new Hashtable();

    static {
        String[] k = {"o_1b", "Byte", "o_u1b", "Byte", "o_2b", "Short", "o_u2b", "Short", "o_4b", "Int",
                "o_u4b", "Int", "o_date", "Int", "o_time", "Int", "o_8b", "Long", "o_u8b", "Long",
                "o_timestamp", "Long", "o_interval", "Long", "o_float", "Float", "o_double", "Double", "char", "String"};
        for (int i = 0; i < k.length; i += 2)
            ATTR_KINDS.put(k[i], k[i + 1]);
    }

    /**
     * The Attr that fits the attribute's domain and repeat (1 one value, -2 a list, else an
     * array; char a string or a string list), with the type code the attribute was defined with.
     */
    static Attr getAttr(Capi self, MClassHandle cls, String name) throws Exception {
        SessionState s = SessionState.of(self);
        s.obj(cls.h_cod);
        Db d = s.dbOf(cls.h_cod);
        Obj a = d.attribute(cls.h_cod, name);
        if (a == null)
            throw Store.error(6012, name);
        long domain = ((Long) a.values.get("domain")).longValue();
        String kind = domain == 0 ? null : (String) ATTR_KINDS.get(d.get(domain).values.get("name"));
        int repeat = ((Integer) a.values.get("repfactor")).intValue();
        if (kind == null)
            kind = "Handle";
        if (kind.equals("String"))
            kind = repeat == -2 ? "StringList" : "String";
        else if (repeat != 1)
            kind += repeat == -2 ? "List" : "Array";
        MAttr attr = (MAttr) Class.forName("com.bralevo.fund.MAttr" + kind)
                .getDeclaredConstructor(Session.class, String.class).newInstance((Session) self, name);
        attr.ac_type = ((Integer) a.values.get("#type")).intValue();
        return (Attr) attr;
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

    /** The classes the database holds itself (class, attribute, the domains) are its system classes. */
    static boolean clsIsSystem(Capi self, MClassHandle cls) {
        return Schema.isSystem(SessionState.of(self).obj(cls.h_cod));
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

    /** A new object of the class at the loid that the handle holds. */
    static void newobjectspace(Capi self, MHandle h, MClassHandle cls, String db) {
        SessionState s = SessionState.of(self);
        s.obj(cls.h_cod);
        s.makeObject(s.dbOf(cls.h_cod), cls.h_cod, h.h_cod);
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
        SessionState.of(self).pinned.remove(new Long(h.h_cod));
    }

    static void upgradelock(Capi self, MHandle h, int lockmode, int options) {
        SessionState s = SessionState.of(self);
        s.obj(h.h_cod);
        s.lock(h.h_cod, lockmode);
    }

    static int hashkey(Capi self, MHandle h) {
        return (int) (h.h_cod ^ (h.h_cod >>> 32));
    }

    static boolean iseqobj(Capi self, MHandle a, MHandle b) {
        return a.h_cod == b.h_cod;
    }

    /** Orders objects by their loids. */
    static int compareobj(Capi self, MHandle a, MHandle b) {
        return a.h_cod < b.h_cod ? -1 : a.h_cod == b.h_cod ? 0 : 1;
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
        return number(get(self, h, a));
    }

    /** A stored value as a number (none is 0). */
    static Number number(Object v) {
        // a boolean is an o_u1b value: it reads as 1 or 0 through a byte attribute
        if (v instanceof Boolean)
            return new Integer(((Boolean) v).booleanValue() ? 1 : 0);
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
        Object v = get(self, h, a);
        // A string reads as the server holds a char vstr: its bytes and a closing zero byte (as
        // the generated C++ views read it).
        if (v instanceof String) {
            byte[] s = ((String) v).getBytes();
            byte[] b = new byte[s.length + 1];
            System.arraycopy(s, 0, b, 0, s.length);
            return b;
        }
        if (v instanceof boolean[]) {
            byte[] b = new byte[((boolean[]) v).length];
            for (int i = 0; i < b.length; i++)
                b[i] = (byte) (((boolean[]) v)[i] ? 1 : 0);
            return b;
        }
        return (byte[]) copy(v);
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
        long[] l = (long[]) get(self, h, a);
        // A root class has no superclasses at all: its supclses read as null (as the schema
        // readers expect), not as an empty list.
        if (l != null && l.length == 0 && a.a_name.equals("supclses"))
            return null;
        return handles(self, l);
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
        return handles(self, select(self, cls, db, options, pred));
    }

    static GCursor pathselectcursor(Capi self, String cls, String db, int options, int clsLock,
                                    int instLock, int initialFetchCount, MPredBlock pred) {
        return cursor(self, select(self, cls, db, options, pred), initialFetchCount, 100);
    }

    static GCursor executeVQLWithCursor(Capi self, String query, String db, BufDesc[] subs, int options,
                                        int clsLock, int instLock, int initialFetchCount, int batchSize) {
        return cursor(self, vql(self, query, db, subs), initialFetchCount, batchSize);
    }

    /** A cursor over the loids that hands out the first ones at once. */
    static GCursor cursor(Capi self, long[] loids, int initialFetchCount, int batchSize) {
        Cursor c = new Cursor(loids);
        int id = SessionState.of(self).openCursor(c);
        return new GCursor((Session) self, handles(self, c.next(initialFetchCount)), id, initialFetchCount, batchSize);
    }

    static Handle[] fetchcursor(Capi self, int id, int n) {
        return handles(self, SessionState.of(self).cursor(id).next(n));
    }

    static void releasecursor(Capi self, int id) {
        SessionState.of(self).closeCursor(id);
    }

    /** Selects in the database, or in each member of a logical database that has the class. */
    static long[] select(Capi self, String cls, String db, int options, MPredBlock pred) {
        SessionState s = SessionState.of(self);
        String[] members = s.members(db);
        Vector found = new Vector();
        boolean defined = false;
        for (int m = 0; m < members.length; m++) {
            Db d = s.db(members[m]);
            if (d.classObj(cls) == null)
                continue;
            defined = true;
            Vector all = d.instances(cls, (options & Constants.SELECT_DEEP) != 0);
            for (int i = 0; i < all.size(); i++) {
                Obj o = (Obj) all.elementAt(i);
                if (pred == null || matches(d, o, pred))
                    found.addElement(new Long(o.loid));
            }
        }
        if (!defined)
            throw Store.error(6002, cls);
        return Schema.toLongs(found);
    }

    static MHandle[] executeVQL(Capi self, String query, String db, BufDesc[] subs, int options,
                                int levels, int clsLock, int instLock) {
        return handles(self, vql(self, query, db, subs));
    }

    static long[] vql(Capi self, String query, String db, BufDesc[] subs) {
        Object[] values = new Object[subs == null ? 0 : subs.length];
        for (int i = 0; i < values.length; i++)
            values[i] = BufDescStandIn.value(subs[i]);
        return Vql.select(SessionState.of(self).db(db), query, values);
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
        // asUnsignedByteArray gives its term the type 130
        int r = t.relop < 6 ? Vql.compare(v, x, t.attr.ac_type == 130) : 0;
        switch (t.relop) {
        case 0: return r == 0;
        case 1: return r != 0;
        case 2: return r < 0;
        case 3: return r <= 0;
        case 4: return r > 0;
        case 5: return r >= 0;
        case 6: case 7:
            return (v == null ? "" : (String) v).matches((String) x) != (t.relop == 7);
        case 8: case 9:
            long[] links = v instanceof long[] ? (long[]) v : new long[]{number(v).longValue()};
            return isa(d, links, (String) x) != (t.relop == 9);
        case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17:
            return linkSet(t.relop, (long[]) v, (long[]) x) != (t.relop % 2 == 1);
        default:
            throw new VException(9605, "the stand-in has no predicate operator " + t.relop);
        }
    }

    /** Whether some of the links is to an object of exactly the class (not of a subclass). */
    static boolean isa(Db d, long[] links, String cls) {
        for (int i = 0; i < links.length; i++)
            if (d.get(links[i]) != null && d.isInstanceOf(d.get(links[i]), cls, false)) return true;
        return false;
    }

    /**
     * The link-set relation (by its positive code: 10 intersects, 12 superset of, 14 subset of, 16
     * the same set) of the stored links (none when null) with the given ones.
     */
    static boolean linkSet(int relop, long[] v, long[] x) {
        Vector a = Schema.toVector(v), b = Schema.toVector(x);
        switch (relop / 2) {
        case 5: a.retainAll(b); return !a.isEmpty();
        case 6: return a.containsAll(b);
        case 7: return b.containsAll(a);
        default: return a.containsAll(b) && b.containsAll(a);
        }
    }

    // ------------------------------------------------------------------
    // Several databases

    static void connectdb(Capi self, String db, int mode) {
        SessionState.of(self).connect(db);
    }

    static void disconnectdb(Capi self, String db) {
        SessionState s = SessionState.of(self);
        s.db(db);
        s.dbs.remove(db);
    }

    static void setpreferreddb(Capi self, String db) {
        SessionState s = SessionState.of(self);
        s.db(db);
        s.preferred = db;
    }

    static void unsetpreferreddb(Capi self, String db) {
        SessionState.of(self).preferred = null;
    }

    /** Moves the objects, keeping their loids, into the class of the same name in the target. */
    static void migrateobjs(Capi self, HandleVector hv, String source, String target) {
        moveOrCopy(self, hv, source, target, true);
    }

    /** Copies the objects, as new objects, into the class of the same name in the target. */
    static void copyobjs(Capi self, HandleVector hv, String source, String target) {
        moveOrCopy(self, hv, source, target, false);
    }

    static void setobjsdb(Capi self, HandleVector hv, String db) {
        SessionState s = SessionState.of(self);
        for (int i = 0; i < hv.size(); i++) {
            long loid = hv.handleAt(i)._get_h_cod();
            moveOrCopy(self, new HandleVector((Session) self, new Handle[]{hv.handleAt(i)}), s.dbOf(loid).name, db, true);
        }
    }

    static void moveOrCopy(Capi self, HandleVector hv, String source, String target, boolean move) {
        SessionState s = SessionState.of(self);
        Db from = s.db(source), to = s.db(target);
        HandleVector failed = new HandleVector((Session) self);
        for (int i = 0; i < hv.size(); i++) {
            long loid = hv.handleAt(i)._get_h_cod();
            Obj o = from.get(loid);
            long cls = o == null ? 0 : to.classLoid(from.classNameOf(o));
            if (cls == 0) {
                failed.addHandle(hv.handleAt(i));
                continue;
            }
            Obj c = move ? new Obj(loid, cls) : s.makeObject(to, cls);
            c.values.putAll(o.values);
            to.put(c);
            if (move)
                from.remove(loid);
        }
        if (failed.size() > 0)
            throw new VException(5006, "not in " + source + " or its class not in " + target, failed);
    }

    // ------------------------------------------------------------------
    // Groups of objects

    static void greadobjs(Capi self, HandleVector hv, String db, int option, int lockmode) {
        each(self, hv, lockmode);
    }

    static void gwriteobjs(Capi self, HandleVector hv, String db, int option) {
        write(self, hv);
    }

    static void groupwriteclustered(Capi self, String db, Handle parent, HandleVector hv, int options) {
        SessionState.of(self).obj(parent._get_h_cod());
        write(self, hv);
    }

    static void groupwriteisolated(Capi self, String db, HandleVector hv, int options) {
        write(self, hv);
    }

    /** Each object is written: a release keeps it as it is now. */
    static void write(Capi self, HandleVector hv) {
        SessionState s = SessionState.of(self);
        for (int i = 0; hv != null && i < hv.size(); i++)
            s.write(hv.handleAt(i)._get_h_cod());
    }

    /** Each object must be there; a lock mode other than 0 locks it. */
    static void each(Capi self, HandleVector hv, int lockmode) {
        SessionState s = SessionState.of(self);
        for (int i = 0; hv != null && i < hv.size(); i++) {
            long loid = hv.handleAt(i)._get_h_cod();
            s.obj(loid);
            if (lockmode != 0)
                s.lock(loid, lockmode);
        }
    }

    static void gdeleteobjs(Capi self, HandleVector hv, String db) {
        SessionState s = SessionState.of(self);
        for (int i = 0; i < hv.size(); i++)
            s.deleteObject(hv.handleAt(i)._get_h_cod());
    }

    static void releaseobjs(Capi self, HandleVector hv, int option) {
        for (int i = 0; i < hv.size(); i++)
            releaseobj(self, (MHandle) hv.handleAt(i));
    }

    static void zapcods(Capi self, HandleVector hv) {
        releaseobjs(self, hv, 0);
    }

    static void releaseobj(Capi self, MHandle h) {
        SessionState.of(self).release(h.h_cod);
    }

    /** The objects and those they link to, through their links and link arrays, levels deep. */
    static Handle[] getclosure(Capi self, HandleVector hv, String db, int levels, boolean toPin, int lockmode) {
        SessionState s = SessionState.of(self);
        Vector found = new Vector(), level = new Vector();
        for (int i = 0; i < hv.size(); i++)
            level.addElement(new Long(hv.handleAt(i)._get_h_cod()));
        for (int depth = 0; level.size() > 0; depth++) {
            Vector next = new Vector();
            for (int i = 0; i < level.size(); i++) {
                Long loid = (Long) level.elementAt(i);
                if (found.contains(loid) || !s.exists(loid.longValue()))
                    continue;
                found.addElement(loid);
                if (toPin)
                    s.pinned.put(loid, Boolean.TRUE);
                if (lockmode != 0)
                    s.lock(loid.longValue(), lockmode);
                if (levels > 0 && depth >= levels)
                    continue;
                Obj o = s.obj(loid.longValue());
                Db d = s.dbOf(o.loid);
                for (Enumeration e = o.values.keys(); e.hasMoreElements();) {
                    String attr = (String) e.nextElement();
                    Obj a = d.attribute(o.cls, attr);
                    int type = a == null ? 0 : ((Integer) a.values.get("#type")).intValue() & 0x1f;
                    Object v = o.values.get(attr);
                    if (type == 0xb && v instanceof Long)
                        next.addElement(v);
                    else if (type == 0xb && v instanceof long[])
                        for (int j = 0; j < ((long[]) v).length; j++)
                            next.addElement(new Long(((long[]) v)[j]));
                }
            }
            level = next;
        }
        return handles(self, Schema.toLongs(found));
    }

    static void refreshobjs(Capi self, HandleVector hv, String db, int lockmode) {
        for (int i = 0; i < hv.size(); i++)
            refreshobj(self, (MHandle) hv.handleAt(i), lockmode);
    }

    /** Drops this session's changes of the object: it reads as the database holds it. */
    static void refreshobj(Capi self, MHandle h, int lockmode) {
        SessionState s = SessionState.of(self);
        Db d = s.dbOf(h.h_cod);
        d.restore(h.h_cod, Store.readDb(d.name).get(h.h_cod));
        if (lockmode != 0)
            s.lock(h.h_cod, lockmode);
    }

    /**
     * Fails, naming the objects, where the database holds another timestamp than the one the
     * session read, whether it changed the object since or not (no value reads as 0).
     * The failed objects are followed by an empty handle, then by the objects not found (none here)
     * and another empty handle, as VException reads them.
     */
    static void checktimestamps(Capi self, HandleVector hv, int option) {
        SessionState s = SessionState.of(self);
        HandleVector failed = new HandleVector((Session) self);
        // each database as it stands, read once
        Hashtable dbs = new Hashtable();
        for (int i = 0; hv != null && i < hv.size(); i++) {
            long loid = hv.handleAt(i)._get_h_cod();
            // found (else 5006) and cached, as read if not before
            s.obj(loid);
            Object mine = s.cached.get(new Long(loid));
            String db = s.dbOf(loid).name;
            if (dbs.get(db) == null)
                dbs.put(db, Store.readDb(db));
            Obj stored = ((Db) dbs.get(db)).get(loid);
            Object theirs = stored == null ? null : stored.values.get("o_ts_timestamp");
            if (stored != null && stamp(mine) != stamp(theirs))
                failed.addHandle(hv.handleAt(i));
        }
        if (failed.size() > 0) {
            failed.addHandle(new MHandle((MSession) self));
            failed.addHandle(new MHandle((MSession) self));
            throw new VException(4036, "timestamps", failed);
        }
    }

    static long stamp(Object v) {
        return v == null ? 0 : ((Number) v).longValue();
    }

    static Handle[] concatvstr(Capi self, HandleVector a, HandleVector b) {
        Vector v = new Vector(a);
        v.addAll(b);
        return (Handle[]) v.toArray(new Handle[v.size()]);
    }

    static Handle[] diffvstr(Capi self, HandleVector a, HandleVector b) {
        return setop(a, b, false, false);
    }

    static Handle[] intersectvstr(Capi self, HandleVector a, HandleVector b) {
        return setop(a, b, true, false);
    }

    static Handle[] unionvstr(Capi self, HandleVector a, HandleVector b) {
        return setop(a, b, false, true);
    }

    /** The handles of a that are in b (or are not), once each, then with union those of b too. */
    static Handle[] setop(HandleVector a, HandleVector b, boolean in, boolean union) {
        Vector v = new Vector();
        for (int i = 0; i < a.size(); i++)
            if ((union || b.containsHandle(a.handleAt(i)) == in) && !v.contains(a.handleAt(i)))
                v.addElement(a.handleAt(i));
        for (int i = 0; union && i < b.size(); i++)
            if (!v.contains(b.handleAt(i)))
                v.addElement(b.handleAt(i));
        return (Handle[]) v.toArray(new Handle[v.size()]);
    }

    // ------------------------------------------------------------------
    // Logical databases and storage

    static void newlogicaldb(Capi self, String name) {
        SessionState.of(self).logicals.put(name, new Vector());
    }

    static void deletelogicaldb(Capi self, String name) {
        SessionState s = SessionState.of(self);
        s.logical(name);
        s.logicals.remove(name);
    }

    static void addtologicaldb(Capi self, String name, String db) {
        Store.checkExists(db);
        Vector v = SessionState.of(self).logical(name);
        if (!v.contains(db))
            v.addElement(db);
    }

    static void removefromlogicaldb(Capi self, String name, String db) {
        SessionState.of(self).logical(name).removeElement(db);
    }

    static void cluster(Capi self, String db, String[] classes) {
        Db d = SessionState.of(self).db(db);
        for (int i = 0; i < classes.length; i++)
            if (d.classObj(classes[i]) == null)
                throw Store.error(6002, classes[i]);
    }

    /** Records the partitions of a class space in the database's "partitions" file. */
    static void partitiondb(String db, String space, int action, int style, PartitionInfo[] info) {
        Store.checkExists(db);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < info.length; i++)
            b.append(space).append(' ').append(info[i].name).append(' ').append(info[i].vols[0]).append('\n');
        Store.append(db, "partitions", b.toString());
    }

    static int instancecount(Capi self, Handle cls) {
        SessionState s = SessionState.of(self);
        Db d = s.dbOf(cls._get_h_cod());
        return d.instances((String) s.obj(cls._get_h_cod()).values.get("name"), false).size();
    }

    static void setreplicareporting(Capi self, String db) {
        SessionState.of(self).db(db);
    }

    // ------------------------------------------------------------------
    // Locks and object state

    static void downgradelock(Capi self, MHandle h, int lockmode) {
        SessionState s = SessionState.of(self);
        s.obj(h.h_cod);
        s.lock(h.h_cod, lockmode);
    }

    static void downgradelocks(Capi self, HandleVector hv, int lockmode) {
        for (int i = 0; i < hv.size(); i++)
            downgradelock(self, (MHandle) hv.handleAt(i), lockmode);
    }

    /** The lock of a class object that an instance lock mode asks for: intention locks. */
    static int lockofclsobj(Capi self, int lockmode) {
        return lockmode == 1 || lockmode == 2 ? 4 : lockmode == 3 ? 5 : 0;
    }

    static void cleardirty(Capi self, MHandle h) {
        SessionState s = SessionState.of(self);
        s.dbOf(h.h_cod).touched().remove(new Long(h.h_cod));
    }

    static boolean objIsDirty(Capi self, MHandle h) {
        return SessionState.of(self).dbOf(h.h_cod).touched().get(new Long(h.h_cod)) != null;
    }

    static boolean objIsCached(Capi self, MHandle h) {
        return SessionState.of(self).cached.get(new Long(h.h_cod)) != null;
    }

    static boolean objIsPinned(Capi self, MHandle h) {
        return SessionState.of(self).pinned.get(new Long(h.h_cod)) != null;
    }

    static boolean objIsSchema(Capi self, MHandle h) {
        SessionState s = SessionState.of(self);
        Db d = s.dbOf(h.h_cod);
        long cls = s.obj(h.h_cod).cls;
        return cls == d.classLoid("class") || cls == d.classLoid("attribute");
    }

    static void nativesavepoint(Capi self) {
        SessionState.of(self).savepoint();
    }

    static void undosavepoint(Capi self) {
        SessionState.of(self).undoSavepoint();
    }

    // ------------------------------------------------------------------
    // Cache and housekeeping

    /** The stand-in's object cache holds this many KB; each cached object counts 1 KB. */
    static final int CACHE_KB = 16384;

    static int cacheFreeKb(Capi self) {
        return CACHE_KB - SessionState.of(self).cached.size();
    }

    static int cacheFreePercent(Capi self) {
        return cacheFreeKb(self) * 100 / CACHE_KB;
    }

    static int cacheFreeMaxKb(Capi self) {
        return CACHE_KB;
    }

    static int diskFreeKb(Capi self, String db) {
        SessionState.of(self).db(db);
        return (int) Math.min(Integer.MAX_VALUE, Store.root().getUsableSpace() / 1024);
    }

    static int diskFreePercent(Capi self, String db) {
        SessionState.of(self).db(db);
        return (int) (Store.root().getUsableSpace() * 100 / Math.max(1, Store.root().getTotalSpace()));
    }

    static void compactHeap(Capi self) {
    }

    static void freeSegments(Capi self) {
    }

    static void oflush(Capi self) {
    }

    static void setflushobjects(Capi self, HandleVector hv, int flags) {
        each(self, hv, 0);
    }

    /** The number of objects in the session's cache. */
    static int getcodcount(Capi self, int option) {
        return SessionState.of(self).cached.size();
    }

    static void loidcapacity(Capi self, int capacity) {
        SessionState.of(self).settings.put("loidcapacity", new Integer(capacity));
    }

    static void setcacheparams(Capi self, int low, int high) {
        SessionState s = SessionState.of(self);
        s.settings.put("cachelow", new Integer(low));
        s.settings.put("cachehigh", new Integer(high));
    }

    static void setgreadbufsize(Capi self, int size) {
        SessionState.of(self).settings.put("greadbufsize", new Integer(size));
    }

    static void setNetTimeout(Capi self, int timeout) {
        SessionState.of(self).settings.put("nettimeout", new Integer(timeout));
    }

    static int vjPutVerbosity(Capi self, int level) {
        SessionState s = SessionState.of(self);
        int old = s.setting("verbosity");
        s.settings.put("verbosity", new Integer(level));
        return old;
    }

    /** Whether the database's back-end profile has logging on. */
    static boolean isloggingon(Capi self, String db) {
        String[] p = Admin.profile(SessionState.of(self).db(db).name, 0);
        for (int i = 0; i + 1 < p.length; i += 2)
            if (p[i].equals("logging"))
                return p[i + 1].trim().equals("on");
        return false;
    }

    static String sysvers() {
        return Store.VERSION;
    }

    // ------------------------------------------------------------------
    // Loids as text, and events

    static void setLoidFromHandle(Capi self, MLoid l, MHandle h) {
        l.guts = h.h_cod;
    }

    static String returnStringFromLoid(Capi self, MLoid l) {
        return Loids.asString(l.guts);
    }

    static void setLoidFromString(Capi self, MLoid l, String text) {
        l.guts = Loids.parse(text);
    }

    static MHandle returnHandleFromLoid(Capi self, MLoid l, MHandle out) {
        return handle(out, l.guts);
    }

    /** A loid as bytes: its 8 bytes, highest first (the database id in the first three). */
    static byte[] returnByteArrayFromLoid(Capi self, MLoid l) {
        return java.nio.ByteBuffer.allocate(8).putLong(l.guts).array();
    }

    static void setLoidFromByteArray(Capi self, MLoid l, byte[] bytes) {
        l.guts = java.nio.ByteBuffer.wrap(bytes).getLong();
    }

    // ------------------------------------------------------------------
    // Hash values, from the value alone: the same in every program

    static int nativeHashBoolean(boolean v) {
        return v ? 1 : 0;
    }

    static int nativeHashByte(byte v) {
        return v;
    }

    static int nativeHashChar(char v) {
        return v;
    }

    static int nativeHashShort(short v) {
        return v;
    }

    static int nativeHashInt(int v) {
        return v;
    }

    static int nativeHashLong(long v) {
        return (int) (v ^ (v >>> 32));
    }

    static int nativeHashFloat(float v) {
        return Float.floatToIntBits(v);
    }

    static int nativeHashDouble(double v) {
        return nativeHashLong(Double.doubleToLongBits(v));
    }

    /** An object hashes by its loid, as hashkey does. */
    static int nativeHashElement(MHandle h) {
        return nativeHashLoid(h.h_cod);
    }

    static int nativeHashLoid(long loid) {
        return nativeHashLong(loid);
    }

    /** The string's characters, as String.hashCode specifies (no string: 0). */
    static int nativeHashString(String v) {
        return v == null ? 0 : v.hashCode();
    }

    /** A user event, told to the event daemon at once. */
    static void raiseevent(Capi self, String db, Handle definer, Handle raiser, int type, String info) {
        Events.raise(SessionState.of(self), db, definer == null ? 0 : definer._get_h_cod(),
                     raiser == null ? 0 : raiser._get_h_cod(), type, info);
    }

    /** A user event on the object whose loid definerInfo gives, told to the event daemon at once. */
    static void sendeventtodaemon(Capi self, String db, int type, String definerInfo, String raiserInfo) {
        Events.raise(SessionState.of(self), db, Loids.parse(definerInfo), 0, type, raiserInfo);
    }

    /** The id of the session's transaction, which the events of its commit carry. */
    static String gettransid(Capi self) {
        SessionState s = SessionState.of(self);
        return Events.tranId(s, s.db(null));
    }

    // A session's own events (com.bralevo.event.SessionEvents); the lock, flags and definer info
    // of a definition change nothing on the stand-in.

    static void initen(Capi self, String db, int options) {
        SessionEvents.init(SessionState.of(self), db);
    }

    static String defineevent(Capi self, String db, String[] loids, long[] events, String vql, Object[] bindings,
                              int lock, int flags, String definerInfo) {
        return SessionEvents.define(SessionState.of(self), db, loids, events, vql, bindings);
    }

    static EventMessage readevent(Capi self, String db, int seconds, int maxMillis) {
        return SessionEvents.read(SessionState.of(self), db, seconds, maxMillis);
    }

    // ------------------------------------------------------------------
    // Schema evolution (com.bralevo.standin.Schema)

    static void dropclass(Capi self, String cls, String db) {
        Schema.dropClass(SessionState.of(self).db(db), cls);
    }

    static void renameclass(Capi self, String cls, String db, String newName) {
        Schema.renameClass(SessionState.of(self).db(db), cls, newName);
    }

    static void dropinsts(Capi self, String cls, String db) {
        Schema.dropInstances(SessionState.of(self).db(db), cls);
    }

    static void appendattr(Capi self, String cls, String db, GAttrBuilder attr) {
        insertattrsat(self, cls, db, new AttrBuilder[]{attr}, -1);
    }

    static void insertattrsat(Capi self, String cls, String db, AttrBuilder[] attrs, int pos) {
        SessionState s = SessionState.of(self);
        Db d = s.db(db);
        Schema.classNamed(d, cls);
        Obj[] a = new Obj[attrs.length];
        for (int i = 0; i < a.length; i++)
            a[i] = attribute(s, d, (GAttrBuilder) attrs[i]);
        Schema.insertAttrs(d, cls, a, pos);
    }

    static void dropattr(Capi self, String cls, String db, String attr) {
        Schema.dropAttr(SessionState.of(self).db(db), cls, attr);
    }

    static void renameattr(Capi self, String cls, String db, String attr, String newName) {
        Schema.renameAttr(SessionState.of(self).db(db), cls, attr, newName);
    }

    /** An index is kept as a mark on the attribute object. */
    static void createindex(Capi self, String db, String cls, String attr, int type) {
        Db d = SessionState.of(self).db(db);
        Obj a = d.attribute(Schema.classNamed(d, cls).loid, attr);
        if (a == null)
            throw Store.error(6012, attr);
        a.values.put("#index", new Integer(type));
        d.put(a);
    }

    static void deleteindex(Capi self, String db, String cls, String attr, int type) {
        Db d = SessionState.of(self).db(db);
        Obj a = d.attribute(Schema.classNamed(d, cls).loid, attr);
        if (a == null || a.values.remove("#index") == null)
            throw Store.error(6013, attr);
        d.put(a);
    }

    /** Gives the class in the target database the attributes it has in the source (defining it). */
    static void synclass(Capi self, String cls, String source, String target, int option) {
        SessionState s = SessionState.of(self);
        Db from = s.db(source), to = s.db(target);
        Obj c = Schema.classNamed(from, cls);
        long[] attrs = (long[]) c.values.get("attrs");
        Vector want = new Vector();
        for (int i = 0; i < attrs.length; i++)
            want.addElement(from.get(attrs[i]));
        if (to.classObj(cls) == null) {
            String[] supers = superclasses(self, cls, source);
            Obj[] a = new Obj[want.size()];
            for (int i = 0; i < a.length; i++)
                a[i] = copyAttribute(s, from, to, (Obj) want.elementAt(i));
            Schema.defineClass(to, s.loids(to), cls, supers, a);
            return;
        }
        Obj t = to.classObj(cls);
        long[] have = (long[]) t.values.get("attrs");
        for (int i = 0; i < have.length; i++) {
            String n = (String) to.get(have[i]).values.get("name");
            if (from.attribute(c.loid, n) == null)
                Schema.dropAttr(to, cls, n);
        }
        for (int i = 0; i < want.size(); i++) {
            Obj a = (Obj) want.elementAt(i);
            if (to.attribute(t.loid, (String) a.values.get("name")) == null)
                Schema.insertAttrs(to, cls, new Obj[]{copyAttribute(s, from, to, a)}, -1);
        }
    }

    static Obj copyAttribute(SessionState s, Db from, Db to, Obj a) {
        long domain = ((Long) a.values.get("domain")).longValue();
        return Schema.newAttribute(to, s.loids(to), (String) a.values.get("name"),
                domain == 0 ? "" : (String) from.get(domain).values.get("name"),
                ((Integer) a.values.get("repfactor")).intValue(), (String) a.values.get("auxinfo"),
                ((Integer) a.values.get("#type")).intValue());
    }

    // ------------------------------------------------------------------
    // XA: a session's work in a transaction branch, kept apart by XaBranches

    static void open(Capi self, String db) {
        SessionState.of(self).db(db);
    }

    static void close(Capi self, String db) {
        SessionState.of(self).db(db);
    }

    static void start(Capi self, javax.transaction.xa.Xid xid, int flags) throws javax.transaction.xa.XAException {
        com.bralevo.standin.XaBranches.start(SessionState.of(self), xid, flags);
    }

    static void end(Capi self, javax.transaction.xa.Xid xid, int flags) {
        com.bralevo.standin.XaBranches.end(SessionState.of(self), xid, flags);
    }

    static int prepare(Capi self, javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
        return com.bralevo.standin.XaBranches.prepare(SessionState.of(self), xid);
    }

    static void commit(Capi self, javax.transaction.xa.Xid xid, int flags) throws javax.transaction.xa.XAException {
        com.bralevo.standin.XaBranches.commit(SessionState.of(self), xid, flags);
    }

    static void rollback(Capi self, javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
        com.bralevo.standin.XaBranches.rollback(SessionState.of(self), xid);
    }

    static javax.transaction.xa.Xid[] recover(Capi self, int flags) {
        return com.bralevo.standin.XaBranches.recover(SessionState.of(self), flags);
    }

    static void forget(Capi self, javax.transaction.xa.Xid xid) throws javax.transaction.xa.XAException {
        com.bralevo.standin.XaBranches.forget(SessionState.of(self), xid);
    }

    // ------------------------------------------------------------------
    // What the connector asks of its sessions: their state and their thread options

    /** The options set for the session on each thread: "session name/thread" to Integer */
    static final Hashtable threadOptions = new Hashtable();

    static String threadKey(Capi self) {
        return SessionState.of(self).name + "/" + System.identityHashCode(Thread.currentThread());
    }

    static int getthreadoptions(Capi self) {
        Integer o = (Integer) threadOptions.get(threadKey(self));
        return o == null ? 0 : o.intValue();
    }

    static void setthreadoptions(Capi self, int options) {
        threadOptions.put(threadKey(self), new Integer(getthreadoptions(self) | options));
    }

    static void unsetthreadoptions(Capi self, int options) {
        threadOptions.put(threadKey(self), new Integer(getthreadoptions(self) & ~options));
    }

    /** Whether the database (null: the session's own) is connected to the session and still there. */
    static boolean chkconnstatus(Capi self, String db) {
        SessionState s = SessionState.of(self);
        String name = db == null ? s.dbName : db;
        return s.dbs.get(name) != null && Store.exists(name);
    }

    // ------------------------------------------------------------------
    // Database administration (the statics that util.DBUtility reaches)

    /** Needs no DBA password: DBUtility's listings (getDBUsers, hasPublicAccess) can't give one. */
    static Object[] userlist(String db, String options) {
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
