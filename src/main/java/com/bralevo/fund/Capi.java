/*
 * Declares the Java side of the JVI native interface, where every declared method is native and
 * the class body only loads and initializes a native library. The static initializer runs once
 * when the class is first initialized: it picks the one-phase or two-phase library from a system
 * property and then calls initBralevo, so the library is bound before any Capi object exists or
 * any static native is called. Instance natives act through a Capi object, which extends
 * MSessionVar, while the static natives handle administration, statistics, hashing and loid access
 * without one. Values cross the boundary as primitives, arrays, handles, HandleVectors or BufDesc
 * buffers, and the XA transaction calls are exposed publicly.
 */
package com.bralevo.fund;

import com.bralevo.event.EventMessage;
import com.bralevo.util.DBConnectInfo;
import com.bralevo.util.DBLockInfo;
import com.bralevo.util.DBTransactionInfo;

import javax.transaction.xa.Xid;

// This is the Adapter that is used to invoke the JVI Native APIs.

public abstract class Capi extends MSessionVar {

    static {
        // Choose the native library according to the bralevo.native.library property.
        String libMode = System.getProperty("bralevo.native.library", "2p");
        // The comparison ignores case, so "1P" also selects the one-phase library; the default
        // "2p" and any other value, including an unrecognised one, load the two-phase library.
        if (libMode.equalsIgnoreCase("1p"))
            System.loadLibrary("jvi80");                // load one-phase library
        else
            System.loadLibrary("jvi80fe");               // load two-phase library
        // Must follow loadLibrary, because calling a native method before its library is loaded
        // throws UnsatisfiedLinkError.
        initBralevo();
    }

    /**
     * Package-private no-arg constructor; MSessionVar's no-arg constructor runs implicitly.
     */
    Capi() {
    }


    /**
     * Passes the capability, the three names, the options and the lock mode straight to
     * MSessionVar.
     */
    Capi(NewSessionCapability cap, String ltx, String dbname, String sessionName, int options, int lockmode) {
        super(cap, ltx, dbname, sessionName, options, lockmode);
    }

    /**
     * Static, so the static initializer can call it; it runs there once per class initialization.
     */
    static native void initBralevo();       // Must call this first

    /**
     * Static lookup from an int status code to message text; formaterrormessage further down adds
     * a single-line option.
     */
    static native String geterrormessage(int s);

    public static native String sysvers(); //returns JVI Implemation version number

    native String vjVersion(); //returns the vista java version number

    native int vjGetVerbosity(); //returns verbosity level

    /**
     * Sets the verbosity level and returns an int; vjGetVerbosity reads the level back.
     */
    native int vjPutVerbosity(int s);

    native int diskFreePercent(String s); //returns free disk space

    /**
     * Same String argument as diskFreePercent, but the result is in kilobytes instead of a
     * percent.
     */
    native int diskFreeKb(String s);

    native int cacheFreePercent(); //free cache

    /**
     * Cache figures need no argument and come as a percent, in kilobytes, and as a maximum in
     * kilobytes.
     */
    native int cacheFreeKb();

    native int cacheFreeMaxKb();

    native void compactHeap();

    native void freeSegments();

    // -----------------------------------------------------
    //  Schema Definition methods
    // -----------------------------------------------------
    static native void partitiondb(String s, String s1, int s2, int s3, PartitionInfo[] pi);


    // -----------------------------------------------------
    //  Class and Distribution methods
    // -----------------------------------------------------
    native int instancecount(Handle s); //returns count of instances of the class

    native void setpreferreddb(String s); //Set the default database

    native void unsetpreferreddb(String s); //unset the default database

    native void cluster(String s, String s1[]); //cluster all the members in s1 to the db s.

    // -----------------------------------------------------
    //  LOIDs Management  methods
    // -----------------------------------------------------
    native void loidcapacity(int s);

    // -----------------------------------------------------
    //  Session methods
    // -----------------------------------------------------
    native void setcacheparams(int s, int s1); //object cache parms

    native boolean isloggingon(String s); //log on

    native void setgreadbufsize(int s); //buffer size

    /**
     * Paired with endsession, which takes a String and an int.
     */
    native void beginsession(String s, String s1, String s2, int s3); //begins the session

    native void endsession(String s, int s1); //ends the session

    native void xact(int s);

    native void nativesavepoint();

    native void undosavepoint();

    native void connectdb(String s, int s1);
    // String dbName, int mode

    native void disconnectdb(String s); //String dbName

    /**
     * Reports the state of one named database as a boolean.
     */
    native boolean chkconnstatus(String s);
    // String dbName

    native void setNetTimeout(int interval);

    native void setflushobjects(HandleVector s, int s1);

    native void oflush();

    /**
     * Returns an MHandle and takes an MHandle as its last argument, like classobjof, createobj,
     * makeobj, getHandle and convertLongToHandle.
     */
    native MHandle locateclass(String s, String s1, MHandle s2);

    native String getJavaTypeFromAuxinfo(MHandle s);

    /**
     * Takes the superclass, attribute and method builder arrays plus a trailing MHandle, and
     * returns an MHandle.
     */
    native MHandle defineclass(String s, String s1, SuperBuilder[] s2, AttrBuilder[] s3, MethBuilder[] s4, MHandle s5);

    native void dropclass(String s, String s1);
    //String dbName, String className

    native void synclass(String s, String s1, String s2, int s3);

    /**
     * Returns a String array; superclasses has the same signature.
     */
    native String[] subclasses(String s, String s1);
    //string dbName, string className

    native String[] superclasses(String s, String s1);
    //string dbName, string className

    //  The schema evolution methods
    native void renameclass(String s, String s1, String s2);

    //  String dbname, String classname, String new classname

    native void insertattrsat(String s, String s1, AttrBuilder[] s2, int s3);

    // String dbname, String classname, Attribute builder [], index
    //   to place the Attrs


    native void appendattr(String s, String s1, GAttrBuilder s2);
    //  String dbname, String classname, AttributeBuilder

    native void dropattr(String s, String s1, String s2);

    /*  String dbname, String classname, String attrname */

    native void renameattr(String s, String s1, String s2, String s3);
    //  String dbName, String className, String oldName, String newName

    //Indexes

    native void createindex(String s, String s1, String s2, int s3);
    //String dbName, String className, String attrName,int flags

    native void deleteindex(String s, String s1, String s2, int s3);
    // String dbName, String className, String attrName, int flags

    // MObjectHandle Handling Methods

    native String classnameof(MHandle s);
    //MObjectHandle s

    native MHandle classobjof(MHandle s, MHandle s1);

    /**
     * The class is given by name rather than by handle, and the trailing boolean goes to the
     * native check unchanged.
     */
    native boolean isinstanceof(MHandle s, String s1, boolean s2);

    native boolean isclassobj(MHandle s);
    // MObjectHandle s

    native MHandle createobj(String s, MHandle s1);

    /**
     * Unlike createobj, which takes a class name String, makeobj takes two handles.
     */
    native MHandle makeobj(MHandle s, MHandle s1);

    native void deleteobj(MHandle s);
    //MObjectHandle s

    native void dropinsts(String s, String s1);
    //string dbName, string className


    // Locking and Space methods

    native void locateobj(MHandle s, int s1);

    /**
     * Returns void, so the only output the signature declares is through the Handle argument.
     */
    native void getobjectspace(MHandle s, Handle s1);


    native void newobjectspace(MHandle s, MClassHandle s1, String s2);


    // Comparison



    native int hashkey(MHandle s);


    /**
     * Equality comes back as a boolean, while compareobj returns an int.
     */
    native boolean iseqobj(MHandle s, MHandle s1);


    native int compareobj(MHandle s, MHandle s1);


    // Locking and Obj Capability Methods

    native void releaseobj(MHandle s);              // releaseObject

    /**
     * Takes a handle and two ints, the same shape as upgradelock.
     */
    native void preptochange(MHandle s, int s1, int s2);

    native void cleardirty(MHandle s);
    // MObjectHandle

    native void unpinobj(MHandle s);  // unpinObject  MObjectHandle

    native int getdefaultlock();  // getDefaultLock

    native void setdefaultlock(int s);  //setDefaultLockMode  int lockMode

    native int lockofclsobj(int s);

    native void refreshobj(MHandle s, int s1);

    native void upgradelock(MHandle s, int s1, int s2);

    /**
     * Takes one int fewer than upgradelock; downgradelocks further down works on a whole
     * HandleVector.
     */
    native void downgradelock(MHandle s, int s1);


    /**
     * Takes a String array and returns a single String.
     */
    native String findremoteobj(MHandle s, String s1[]);


    native boolean objIsCached(MHandle s); //isCachedObject

    native boolean objIsDeleted(MHandle s); //isDeletedObject

    native boolean objIsDirty(MHandle s); //isDirtyObject

    native boolean objIsNew(MHandle s); //isNewObject

    native boolean objIsSchema(MHandle s); //isSchemaObject

    native boolean objIsPinned(MHandle s); //isPinnedObject

    /**
     * Takes an MClassHandle, unlike the object predicates above, which take MHandle.
     */
    native boolean clsIsSystem(MClassHandle s);//isSystemClass

    /**
     * Returns every match at once as an MHandle array; pathselectcursor takes the same arguments
     * but returns a GCursor.
     */
    native MHandle[] pathselect(String s, String s1, int s2, int s3, int s4, int s5, MPredBlock s6);

    /*---------------------------------------------------------------------------
                                      Query Management
    ---------------------------------------------------------------------------*/


    native MHandle[] executeVQL(String s, String s1, BufDesc[] s2, int s3, int s4, int s5, int s6);

    /**
     * Takes the same arguments as executeVQL plus one more int and returns a GCursor; the BufDesc
     * array carries bind values built by BufDesc factories such as the ForQuery ones.
     */
    native GCursor executeVQLWithCursor(String s, String s1, BufDesc[] s2, int s3, int s4, int s5, int s6, int s7);

    native GCursor pathselectcursor(String s, String s1, int s2, int s3, int s4, int s5, MPredBlock s6);

    /**
     * Cursors are addressed by int: fetch rows with fetchcursor, then pass the same int to
     * releasecursor.
     */
    native Handle[] fetchcursor(int s, int s1);

    native void releasecursor(int s);

    /*---------------------------------------------------------------------------
                                    Cod Managment
    ---------------------------------------------------------------------------*/
    native void greadobjs(HandleVector s, String s1, int s2, int s3);

    native void gwriteobjs(HandleVector s, String s1, int s2);

    native void gdeleteobjs(HandleVector s, String s1);

    native void migrateobjs(HandleVector s, String s1, String s2);

    /**
     * Like migrateobjs, takes a HandleVector and two Strings.
     */
    native void copyobjs(HandleVector s, String s1, String s2);

    native void releaseobjs(HandleVector s, int s1);

    native void zapcods(HandleVector s);

    native void setobjsdb(HandleVector s, String s1);

    // local object closure traversal and calculation functions
    native Handle[] getclosure(HandleVector s, String s1, int s2, boolean s3, int s4);

    native int getcodcount(int s);

    native void refreshobjs(HandleVector s, String s1, int s2);

    native void xactwithvstr(HandleVector s, int s1);


    // TimeStamps

    native void checktimestamps(HandleVector s, int s1);

    native void downgradelocks(HandleVector s, int s1);

    // local vstr manipulation methods

    native Handle[] concatvstr(HandleVector s, HandleVector s1);

    /**
     * The Vstr set operations (concatvstr, diffvstr, intersectvstr and unionvstr) each take two
     * HandleVectors and return a Handle array.
     */
    native Handle[] diffvstr(HandleVector s, HandleVector s1);

    native Handle[] intersectvstr(HandleVector s, HandleVector s1);

    native Handle[] unionvstr(HandleVector s, HandleVector s1);


    // The attribute getters and setters
    native void getattr(MHandle s, String s1, BufDesc s2);
    //  MObjectHandle obj, String attrName, BufDesc attrValue

    native void setattr(MHandle s, String s1, BufDesc s2);

    //MObjectHandle obj, String attrName, BufDesc attrValue

    native MHandle convertLongToHandle(long s, MHandle s1);

    /**
     * Loid reads come in three forms (handle, byte array and String), and the setLoidFrom calls
     * write a loid back from the same three forms.
     */
    native MHandle returnHandleFromLoid(MLoid s, MHandle s1);

    native byte[] returnByteArrayFromLoid(MLoid s);

    native String returnStringFromLoid(MLoid s);

    /**
     * Goes the other way from convertLongToHandle, giving a handle's long form.
     */
    native long convertHandleToLong(MHandle s);

    native void setLoidFromHandle(MLoid s, MHandle s1);

    native void setLoidFromByteArray(MLoid s, byte s1[]);

    native void setLoidFromString(MLoid s, String s1);

    /* ---------------------------------------------------------------------------

                             -- Attribute Handling Methods

    -------------------------------------------------------------------------- */


    native void putBoolean(MHandle s, MAttr s1, boolean s2);

    /**
     * Scalar putters take the exact Java width, but getByte and getShort return int, so a byte
     * written here comes back widened.
     */
    native void putByte(MHandle s, MAttr s1, byte s2);

    native void putShort(MHandle s, MAttr s1, short s2);

    native void putInt(MHandle s, MAttr s1, int s2);

    native void putLong(MHandle s, MAttr s1, long s2);

    native void putFloat(MHandle s, MAttr s1, float s2);

    native void putDouble(MHandle s, MAttr s1, double s2);

    native void putHandle(MHandle s, MAttr s1, MHandle s2);

    native void putString(MHandle s, MAttr s1, String s2);

    /**
     * Same shape as putString; the two differ only in which native string form they store.
     */
    native void putString8Bit(MHandle s, MAttr s1, String s2);


    /* --------------------  Attribute Getters --------------------------------- */

    native Attr getAttr(MClassHandle s, String s1);

    native boolean getBoolean(MHandle s, MAttr s1);
    // MObjectHandle obj  MAttr  attr

    native int getByte(MHandle s, MAttr s1);

    native int getShort(MHandle s, MAttr s1);

    native int getInt(MHandle s, MAttr s1);

    native long getLong(MHandle s, MAttr s1);

    native float getFloat(MHandle s, MAttr s1);

    native double getDouble(MHandle s, MAttr s1);

    /**
     * The only scalar getter with a third argument, an MHandle, like BufDesc.getLink.
     */
    native MHandle getHandle(MHandle s, MAttr s1, MHandle s2);

    native String getString(MHandle s, MAttr s1);

    native String getString8Bit(MHandle s, MAttr s1);


    /**
     * Array getters cover the primitives and handles but not strings; strings have only the list
     * form getStringList.
     */
    native boolean[] getBooleanArray(MHandle s, MAttr s1);

    native byte[] getByteArray(MHandle s, MAttr s1);

    native short[] getShortArray(MHandle s, MAttr s1);

    native int[] getIntArray(MHandle s, MAttr s1);

    native long[] getLongArray(MHandle s, MAttr s1);

    native float[] getFloatArray(MHandle s, MAttr s1);

    native double[] getDoubleArray(MHandle s, MAttr s1);

    native MHandle[] getHandleArray(MHandle s, MAttr s1);


    native boolean[] getBooleanList(MHandle s, MAttr s1);

    native byte[] getByteList(MHandle s, MAttr s1);

    native short[] getShortList(MHandle s, MAttr s1);

    native int[] getIntList(MHandle s, MAttr s1);

    native long[] getLongList(MHandle s, MAttr s1);

    native float[] getFloatList(MHandle s, MAttr s1);

    native double[] getDoubleList(MHandle s, MAttr s1);

    native MHandle[] getHandleList(MHandle s, MAttr s1);

    native String[] getStringList(MHandle s, MAttr s1);


    /**
     * Array and list putters mirror their getters one for one, with putStringList matching
     * getStringList.
     */
    native void putBooleanArray(MHandle s, MAttr s1, boolean s2[]);

    native void putByteArray(MHandle s, MAttr s1, byte s2[]);

    native void putShortArray(MHandle s, MAttr s1, short s2[]);

    native void putIntArray(MHandle s, MAttr s1, int s2[]);

    native void putLongArray(MHandle s, MAttr s1, long s2[]);

    native void putFloatArray(MHandle s, MAttr s1, float s2[]);

    native void putDoubleArray(MHandle s, MAttr s1, double s2[]);

    native void putHandleArray(MHandle s, MAttr s1, MHandle s2[]);


    native void putBooleanList(MHandle s, MAttr s1, boolean s2[]);

    native void putByteList(MHandle s, MAttr s1, byte s2[]);

    native void putShortList(MHandle s, MAttr s1, short s2[]);

    native void putIntList(MHandle s, MAttr s1, int s2[]);

    native void putLongList(MHandle s, MAttr s1, long s2[]);

    native void putFloatList(MHandle s, MAttr s1, float s2[]);

    native void putDoubleList(MHandle s, MAttr s1, double s2[]);

    native void putHandleList(MHandle s, MAttr s1, MHandle s2[]);

    native void putStringList(MHandle s, MAttr s1, String s2[]);

    /**
     * Public and static: the loid calls take the object Handle and its AttrHandle directly, need
     * no Capi instance, and pass loids as long.
     */
    public static native long getLoid(Handle s, AttrHandle attr);

    public static native long[] getLoidArray(Handle s, AttrHandleArray attr);

    public static native void putLoid(Handle s, AttrHandle attr, long loid);

    /**
     * Array form of putLoid, taking one long per element of the AttrHandleArray attribute.
     */
    public static native void putLoidArray(Handle s, AttrHandleArray attr, long[] loidArray);
   

    /* ---------------------------------------------------------------------------

                                     Session Methods

    -------------------------------------------------------------------------- */

    native void setsession(int s);

    /**
     * Counterpart of setsession; both take an int.
     */
    native void leavesession(int s);

    native int getsessionoptions();

    /**
     * Thread options can be set, unset and read back, while session options are only read, through
     * getsessionoptions.
     */
    native void setthreadoptions(int s);

    native void unsetthreadoptions(int s);

    native int getthreadoptions();

    native void setdefaultsession(String s);

    /**
     * Static, returning a String without needing a Capi instance.
     */
    static native String getsession();


    // -----------------------------------------------------
    //  Administration  methods
    // -----------------------------------------------------
    static native void utility(int s, String s1, String s2);

    /**
     * The administrative calls are static and several return untyped Object arrays, so callers
     * cast each element.
     */
    static native Object[] userlist(String s, String s1);

    static native String dbinfo(String s, String s1);

    static native int dbmode(String s, String s1);

    static native Object[] dblist(String s, String s1);

    static native Object[] activedblist(String s);

    static native Object oscp(String s, String s1);

    // -----------------------------------------------------
    //  Tuning Information   methods
    // -----------------------------------------------------
    native Object[][] getactivityinfo(String s, DBLockInfo[] locks, DBTransactionInfo[] xacts, DBConnectInfo[] conns);
    // workaround for methods with output parameters: pass in one additional parameter for each "out" parameter


    // -----------------------------------------------------
    //  Automatic statistics  methods
    // -----------------------------------------------------

    static native void autostatsenter(String s, String[]
            userClassNames);

    /**
     * Paired with autostatsenter over the same arguments, a String and a class-name list.
     */
    static native void autostatsexit(String s, String[]
            userClassNames);

    static native void autostatswrite(String[] dbNames, String
            comments);

    static native void autostatsbegin(int[] params, String[]
            metricNames, double wakeUpInterval, int[] l, String
                                              dbName);

    /**
     * Takes no arguments, unlike autostatsbegin, which takes parameters, metric names, a double
     * wake-up interval, an int array and a database name.
     */
    static native void autostatsend();

    // -----------------------------------------------------
    //  Statistics collection methods
    // -----------------------------------------------------

    static native double[] getstats(int[] params, String mmaUrl,
                                    int channelId);

    /**
     * Static like getstats, but returns nothing and takes a broker database name, a hash value and
     * a boolean.
     */
    static native void collectstats(int[] param, String brokerDb, int aHashValue, boolean p);


    // -----------------------------------------------------
    //  C++ Interface methods -- vassociates
    // -----------------------------------------------------

    native MHandle definecppVAssociate(String dbName, MHandle builder);

    /**
     * Static hash functions, one for each Java primitive plus MHandle, loid and String, computed
     * in native code rather than with Java's hashCode.
     */
    static native int nativeHashBoolean(boolean value);

    static native int nativeHashByte(byte value);

    static native int nativeHashChar(char value);

    static native int nativeHashShort(short value);

    static native int nativeHashInt(int value);

    static native int nativeHashLong(long value);

    static native int nativeHashFloat(float value);

    static native int nativeHashDouble(double value);

    static native int nativeHashElement(MHandle value);

    /**
     * Takes a long just as nativeHashLong does, so callers pick the entry by what the long means.
     */
    static native int nativeHashLoid(long value);

    static native int nativeHashString(String value);

    // -----------------------------------------------------
    //  Event Handling methods -- different from dbEvent
    //  monitoring
    // -----------------------------------------------------

    native void initen(String broker_db_name, int mode);

    /**
     * Takes a timeout in seconds and a maximum in milliseconds, going by its parameter names, and
     * returns an EventMessage.
     */
    native EventMessage readevent(String broker_db_name, int timeoutSecs, int maxMillis);


    // -----------------------------------------------------
    //  Event Handling methods
    // -----------------------------------------------------


    native String defineevent(String name,
                              String[] vnames,
                              long[] vtypes,
                              String vstext,
                              Object[] vlookupValues,
                              int online,
                              int persistent,
                              String onDbName);

    /**
     * Takes two Handles, a retry count and a payload String for the named broker database.
     */
    native void raiseevent(String broker_db_name,
                           Handle h0, Handle h,
                           int retryCount,
                           String payload);

    native void sendeventtodaemon(String event_name,
                                  int attribute_value, String contents,
                                  String informClientType);

    // -----------------------------------------------------
    //  Distribution methods
    // -----------------------------------------------------

    native String gettransid();

    native void newlogicaldb(String s);


    native void deletelogicaldb(String s);


    native void addtologicaldb(String logicalName, String aloi);

    native void removefromlogicaldb(String logicalName, String aloi);

    /**
     * Takes an explicit size alongside the HandleVectors, as groupwriteisolated does.
     */
    native void groupwriteclustered(String dbName, Handle hv, HandleVector loidMap, int size);


    native void groupwriteisolated(String dbName, HandleVector hvToObjects, int size);

    native void setreplicareporting(String broker_db_name);


    /**
     * Static like geterrormessage, but with a flag that selects single-line output.
     */
    static native String formaterrormessage ( int err, boolean single_line_mode);

    // XA resource support implemented at the native level

    public native void open(String dbName);
    
    /**
     * Takes the same database name String as open.
     */
    public native void close(String dbName);
    
    /**
     * Under the XA protocol a branch is started, ended, prepared, then committed or rolled back;
     * these are public natives that use the javax.transaction.xa Xid type.
     */
    public native void start (Xid xid, int flags);

    public native void end (Xid xid, int flags);

    /**
     * Returns the vote as an int, the same type XAResource.prepare uses.
     */
    public native int prepare (Xid xid);

    /**
     * Takes int flags where XAResource.commit takes a boolean one-phase flag, so an adapter has to
     * convert between them.
     */
    public native void commit (Xid xid, int flags);

    public native void rollback (Xid xid);

    /**
     * Returns an Xid array for an int flag, the same shape as XAResource.recover.
     */
    public native Xid[] recover(int arg);
    
    public native void forget (Xid xid);

    /**
     * Takes the user name and the password as plain Strings.
     */
    public native void setuserlogin(String userName, String password);
}
