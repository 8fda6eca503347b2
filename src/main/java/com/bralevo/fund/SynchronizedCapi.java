/*
 * Serializes calls into the Capi base class so that threads sharing one session instance take
 * turns. Most methods take the sync monitor around a single super or Capi call and return its
 * result unchanged. A few use synchronized methods instead, which lock the same object because
 * sync is this. The query entry points first turn a Vector of substitution values into BufDesc
 * descriptors, outside the lock, and then run the query under it. The static loid helpers find the
 * owning session through the handle and lock that session rather than the caller's.
 */
package com.bralevo.fund;

import com.bralevo.event.EventMessage;

import java.util.Vector;

public abstract class SynchronizedCapi extends Capi {
    /**
     * Lock shared by every synchronized block here. It is set to this and never reassigned in this
     * class, so the blocks exclude the instance's synchronized methods as well.
     */
    private Object sync = this;

    // JDK5
    private static Class enumClass;

    static {
        // Looks up the Enum class once, when the class loads. If the runtime has no such class the
        // field stays null, and convertSubstituteValues skips its enum branch instead of failing
        // with an error.
        try {
            enumClass = Class.forName("java.lang.Enum");
        } catch (ClassNotFoundException e) {
            // it means we are not JDK5 and hence no enums
            enumClass = null;
        }
    }

    public SynchronizedCapi() {
    }

    /**
     * Package-private constructor that hands every session setting to the Capi constructor
     * unchanged. It takes no lock.
     */
    SynchronizedCapi(NewSessionCapability cap, String ltx, String dbname, String sessionName,
                     int columnOrdering, int columnNaming) {
        super(cap, ltx, dbname, sessionName, columnOrdering, columnNaming);
    }

    /**
     * A static synchronized method locks the SynchronizedCapi class object, not any instance's
     * sync. It therefore serializes initialization calls among themselves but does not exclude
     * calls running on a session.
     */
    static synchronized void initBralevo() {
        Capi.initBralevo();
    }

    /**
     * A synchronized instance method holds this, which is the same monitor as sync, so it cannot
     * overlap any other locked call on this session.
     */
    @Override
    synchronized String vjVersion() {
        return super.vjVersion();
    }

    /**
     * The disk and cache figures below are only read while the lock is held. A reading therefore
     * cannot interleave with another thread's session call on the same instance.
     */
    int o_diskFreePercent(String dbname) {
        synchronized (sync) {
            return super.diskFreePercent(dbname);
        }
    }

    int o_diskFreeKb(String dbname) {
        synchronized (sync) {
            return super.diskFreeKb(dbname);
        }
    }

    int o_cacheFreePercent() {
        synchronized (sync) {
            return super.cacheFreePercent();
        }
    }

    int o_cacheFreeKb() {
        synchronized (sync) {
            return super.cacheFreeKb();
        }
    }

    int o_cacheFreeMaxKb() {
        synchronized (sync) {
            return super.cacheFreeMaxKb();
        }
    }

    /**
     * Heap compaction and segment freeing run under the same lock as object access. No other
     * thread using this session can be in the middle of reading or writing an object while they
     * run.
     */
    void o_compactHeap() {
        synchronized (sync) {
            super.compactHeap();
        }
    }

    void o_freeSegments() {
        synchronized (sync) {
            super.freeSegments();
        }
    }

    /**
     * The timeout is set under the lock, so it takes effect between calls and never in the middle
     * of another thread's call on this session.
     */
    void o_setNetTimeout(int value) {
        synchronized (sync) {
            super.setNetTimeout(value);
        }
    }

    void o_cluster(String dbname, String[] classnames) {
        synchronized (sync) {
            super.cluster(dbname, classnames);
        }
    }

    /**
     * This calls the static Capi.partitiondb rather than an inherited instance method. The
     * instance lock is still taken, which keeps partitioning from overlapping other work on this
     * session.
     */
    void o_partitionDb(String dbName, String clsspacename, int action, int partition_count, PartitionInfo[] infoArray) {
        synchronized (sync) {
            Capi.partitiondb(dbName, clsspacename, action, partition_count, infoArray);
        }
    }

    int o_instanceCount(Handle handle) {
        synchronized (sync) {
            return super.instancecount(handle);
        }
    }

    void o_setPreferredDb(String dbname) {
        synchronized (sync) {
            super.setpreferreddb(dbname);
        }
    }

    void o_unsetPreferredDb(String dbname) {
        synchronized (sync) {
            super.unsetpreferreddb(dbname);
        }
    }

    void o_loidcapacity(int size) {
        synchronized (sync) {
            super.loidcapacity(size);
        }
    }

    void o_setcacheparams(int floorPercent, int ceilingPercent) {
        synchronized (sync) {
            super.setcacheparams(floorPercent, ceilingPercent);
        }
    }

    boolean o_isloggingon(String dbname) {
        synchronized (sync) {
            return super.isloggingon(dbname);
        }
    }

    void o_setgreadbufsize(int kb) {
        synchronized (sync) {
            super.setgreadbufsize(kb);
        }
    }

    /**
     * Session begin and end share the lock with setsession and leavesession below. A session
     * switch can never run in the middle of one of these calls on the same instance.
     */
    void o_beginsession(String ltx, String dbname, String sessionName, int options) {
        synchronized (sync) {
            super.beginsession(ltx, dbname, sessionName, options);
        }
    }

    void o_endsession(String sessionName, int options) {
        synchronized (sync) {
            super.endsession(sessionName, options);
        }
    }

    /**
     * The override adds locking to the base switch, so any caller that reaches setsession through
     * this type is serialized with the other calls.
     */
    @Override
    void setsession(int i) {
        synchronized (sync) {
            super.setsession(i);
        }
    }

    @Override
    void leavesession(int i) {
        synchronized (sync) {
            super.leavesession(i);
        }
    }

    /**
     * The three thread-option methods are declared synchronized instead of using a block. The
     * effect is the same lock, because sync refers to this.
     */
    synchronized void o_setthreadoptions(int i) {
        setthreadoptions(i);
    }

    synchronized void o_unsetthreadoptions(int i) {
        unsetthreadoptions(i);
    }

    synchronized int o_getthreadoptions() {
        return getthreadoptions();
    }

    /**
     * The transaction action runs under the lock. On the same instance it cannot interleave with
     * object reads, writes or flushes from another thread.
     */
    void o_xact(int action) {
        synchronized (sync) {
            super.xact(action);
        }
    }

    /**
     * The savepoint entry delegates to nativesavepoint, while undo delegates to undosavepoint.
     * Both run under the same lock.
     */
    void o_savepoint() {
        synchronized (sync) {
            super.nativesavepoint();
        }
    }

    void o_undosavepoint() {
        synchronized (sync) {
            super.undosavepoint();
        }
    }

    /**
     * The stored user name and password are set and the connection is opened inside one locked
     * block. Another thread on this instance therefore cannot change the login between the two
     * steps.
     */
    void o_connectdb(String dbname, int serverID) {
        synchronized (sync) {
            // ensure user name and password sent
            super.setuserlogin(s_userName, s_userPassword);
            super.connectdb(dbname, serverID);
        }
    }

    void o_disconnectdb(String dbname) {
        synchronized (sync) {
            super.disconnectdb(dbname);
        }
    }

    boolean o_chkconnstatus(String dbname) {
        synchronized (sync) {
            return super.chkconnstatus(dbname);
        }
    }

    /**
     * The objects are marked for flushing and then flushed in two separate calls. Each call takes
     * the lock on its own, so another thread may run between them.
     */
    void o_setflushobjects(HandleVector setflushobjects, int options) {
        synchronized (sync) {
            super.setflushobjects(setflushobjects, options);
        }
    }

    /**
     * The flush entry delegates to oflush in the base class.
     */
    void o_flush() {
        synchronized (sync) {
            super.oflush();
        }
    }

    /**
     * The caller's returnedHandle goes to the base lookup unchanged, and whatever that call
     * returns is passed back. Handle and class lookups below follow the same pattern.
     */
    MHandle o_locateclass(String classname, String dbname, MHandle returnedHandle) {
        synchronized (sync) {
            return super.locateclass(classname, dbname, returnedHandle);
        }
    }

    @Override
    String getJavaTypeFromAuxinfo(MHandle Chandle) {
        synchronized (sync) {
            return super.getJavaTypeFromAuxinfo(Chandle);
        }
    }

    /**
     * The class definition is built from the supplied super, attribute and method builder arrays
     * in one locked call. A partly defined class is therefore never seen by another call on this
     * session.
     */
    MHandle o_defineclass(String classname, String dbname,
                          SuperBuilder[] cb_supers, AttrBuilder[] cb_attrs, MethBuilder[] cb_meths, MHandle returnedHandle) {
        synchronized (sync) {
            return super.defineclass(classname, dbname, cb_supers, cb_attrs, cb_meths, returnedHandle);
        }
    }

    /**
     * The schema-changing overrides that follow each wrap one base call in the lock. They rename,
     * drop, sync or change attributes of a class by name within the named database.
     */
    @Override
    void dropclass(String classname, String dbname) {
        synchronized (sync) {
            super.dropclass(classname, dbname);
        }
    }

    @Override
    void synclass(String sourceClsName, String sourceDbName, String targetDbName, int options) {
        synchronized (sync) {
            super.synclass(sourceClsName, sourceDbName, targetDbName, options);
        }
    }

    @Override
    String[] subclasses(String classname, String dbname) {
        synchronized (sync) {
            return super.subclasses(classname, dbname);
        }
    }

    @Override
    String[] superclasses(String classname, String dbname) {
        synchronized (sync) {
            return super.superclasses(classname, dbname);
        }
    }

    @Override
    void renameclass(String oldname, String dbname, String newname) {
        synchronized (sync) {
            super.renameclass(oldname, dbname, newname);
        }
    }

    @Override
    void insertattrsat(String classname, String dbname, AttrBuilder[] newattrs, int locationToAdd) {
        synchronized (sync) {
            super.insertattrsat(classname, dbname, newattrs, locationToAdd);
        }
    }

    @Override
    void appendattr(String classname, String dbname, GAttrBuilder newAttrs) {
        synchronized (sync) {
            super.appendattr(classname, dbname, newAttrs);
        }
    }

    @Override
    void dropattr(String classname, String dbname, String attrname) {
        synchronized (sync) {
            super.dropattr(classname, dbname, attrname);
        }
    }

    @Override
    void renameattr(String classname, String dbname, String oldattrname, String newattrname) {
        synchronized (sync) {
            super.renameattr(classname, dbname, oldattrname, newattrname);
        }
    }

    /**
     * Index creation and deletion take the same options argument and run under the lock, so they
     * cannot overlap queries or object access on this session.
     */
    void o_createindex(String classname, String attrname, String dbname, int options) {
        synchronized (sync) {
            super.createindex(classname, attrname, dbname, options);
        }
    }

    void o_deleteindex(String classname, String attrname, String dbname, int options) {
        synchronized (sync) {
            super.deleteindex(classname, attrname, dbname,  options);
        }
    }

    String o_classnameof(MHandle MHandle) {
        synchronized (sync) {
            return super.classnameof(MHandle);
        }
    }

    MHandle o_classobjof(MHandle MHandle, MHandle returnedHandle) {
        synchronized (sync) {
            return super.classobjof(MHandle, returnedHandle);
        }
    }

    boolean o_isinstanceof(MHandle MHandle, String classname, boolean checksubs) {
        synchronized (sync) {
            return super.isinstanceof(MHandle,classname, checksubs);
        }
    }

    boolean o_isclassobj(MHandle MHandle) {
        synchronized (sync) {
            return super.isclassobj(MHandle);
        }
    }

    /**
     * Both creation paths, by class name and by class handle, return what the base call returns
     * while the lock is still held.
     */
    MHandle o_createobj(String classname, MHandle returnedHandle) {
        synchronized (sync) {
            return super.createobj(classname, returnedHandle);
        }
    }

    MHandle o_makeobj(MHandle MClassHandle, MHandle returnedHandle) {
        synchronized (sync) {
            return super.makeobj(MClassHandle, returnedHandle);
        }
    }

    void o_deleteobj(MHandle MHandle) {
        synchronized (sync) {
            super.deleteobj(MHandle);
        }
    }

    @Override
    void dropinsts(String classname, String dbname) {
        synchronized (sync) {
            super.dropinsts(classname, dbname);
        }
    }

    /**
     * The lock-mode arguments here and in the lock methods below are passed through unchanged.
     * This layer only controls thread access, not which database lock is requested.
     */
    void o_locateobj(MHandle MHandle, int lockmode) {
        synchronized (sync) {
            super.locateobj(MHandle, lockmode);
        }
    }

    void o_getobjectspace(MHandle MClassHandle, MHandle MHandle) {
        synchronized (sync) {
            super.getobjectspace(MClassHandle, MHandle);
        }
    }

    /**
     * The second parameter is declared as MClassHandle even though it is named MHandle. It reaches
     * newobjectspace unchanged.
     */
    void o_newobjectspace(MHandle MClassHandle, MClassHandle MHandle, String dbname) {
        synchronized (sync) {
            super.newobjectspace(MClassHandle, MHandle, dbname);
        }
    }

    int o_hashkey(MHandle MHandle) {
        synchronized (sync) {
            return super.hashkey(MHandle);
        }
    }

    boolean o_iseqobj(MHandle Handle1, MHandle Handle2) {
        synchronized (sync) {
            return super.iseqobj(Handle1, Handle2);
        }
    }

    int o_compareobj(MHandle Handle1, MHandle Handle2) {
        synchronized (sync) {
            return super.compareobj(Handle1, Handle2);
        }
    }

    /**
     * o_releaseobj and o_releaseObject both call the same base releaseobj, so either entry
     * releases a handle in the same way.
     */
    void o_releaseobj(MHandle MHandle) {
        synchronized (sync) {
            super.releaseobj(MHandle);
        }
    }

    void o_releaseObject(MHandle handle) {
        synchronized (sync) {
            super.releaseobj(handle);
        }
    }

    void o_unpinobj(MHandle MHandle) {
        synchronized (sync) {
            super.unpinobj(MHandle);
        }
    }

    /**
     * The default lock is read and written in separate calls. A read followed by a write is not
     * atomic across threads even though each call is locked.
     */
    int o_getdefaultlock() {
        synchronized (sync) {
            return super.getdefaultlock();
        }
    }

    void o_setdefaultlock(int lock) {
        synchronized (sync) {
            super.setdefaultlock(lock);
        }
    }

    int o_lockofclsobj(int lockmode) {
        synchronized (sync) {
            return super.lockofclsobj(lockmode);
        }
    }

    void o_refreshobj(MHandle MHandle, int lockmode) {
        synchronized (sync) {
            super.refreshobj(MHandle, lockmode);
        }
    }

    /**
     * Lock upgrade and downgrade act on one handle per call. The group form for many handles is
     * o_downgradelocks further down.
     */
    void o_upgradelock(MHandle MHandle, int lockmode, int options) {
        synchronized (sync) {
            super.upgradelock(MHandle, lockmode, options);
        }
    }

    void o_downgradelock(MHandle MHandle, int lockmode) {
        synchronized (sync) {
            super.downgradelock(MHandle, lockmode);
        }
    }

    String o_findremoteobj(MHandle MHandle, String[] pDatabases) {
        synchronized (sync) {
            return super.findremoteobj(MHandle, pDatabases);
        }
    }

    /**
     * The state checks below read cached flags through the base objIs and clsIsSystem calls. Their
     * results are only guaranteed to be current while the lock is held, and may change once it is
     * released.
     */
    boolean o_obj_is_cached(MHandle MHandle) {
        synchronized (sync) {
            return super.objIsCached(MHandle);
        }
    }

    boolean o_obj_is_deleted(MHandle MHandle) {
        synchronized (sync) {
            return super.objIsDeleted(MHandle);
        }
    }

    boolean o_obj_is_dirty(MHandle MHandle) {
        synchronized (sync) {
            return super.objIsDirty(MHandle);
        }
    }

    boolean o_obj_is_new(MHandle MHandle) {
        synchronized (sync) {
            return super.objIsNew(MHandle);
        }
    }

    boolean o_obj_is_schema(MHandle MHandle) {
        synchronized (sync) {
            return super.objIsSchema(MHandle);
        }
    }

    boolean o_obj_is_pinned(MHandle MHandle) {
        synchronized (sync) {
            return super.objIsPinned(MHandle);
        }
    }

    boolean o_cls_is_system(MClassHandle MHandle) {
        synchronized (sync) {
            return super.clsIsSystem(MHandle);
        }
    }

    /**
     * Preparing an object for change takes a flag that may begin a transaction for the update
     * closure. It runs under the lock so that the transaction start cannot interleave with another
     * thread's action on the same session.
     */
    void o_preptochange(MHandle MHandle, int type, int beginXactForUpdateClosure) {
        synchronized (sync) {
            super.preptochange(MHandle, type, beginXactForUpdateClosure);
        }
    }

    void o_cleardirty(MHandle MHandle) {
        synchronized (sync) {
            super.cleardirty(MHandle);
        }
    }

    /**
     * The whole query, including evaluation of the optional predicate block, runs as one locked
     * call, and the handle array is returned afterwards.
     */
    MHandle[] o_pathselect(String query, String dbname, int flags, int numLevels,
                           int local_lock_mode_mClsHandle, int local_lock_mode_mHandle, MPredBlock predBlock) {
        synchronized (sync) {
            return super.pathselect(query, dbname, flags, numLevels, local_lock_mode_mClsHandle, local_lock_mode_mHandle, predBlock);
        }
    }

    /**
     * A null substitutes Vector is passed as a null descriptor array rather than being converted.
     * A non-null one is converted before the lock is taken, so an unsupported value throws before
     * any query work begins.
     */
    public MHandle[] executeVQL(String query, String dbname, Vector substitutes,
                                int numClasses, int levels, int defaultClassLock, int defaultInstanceLock) {

        BufDesc[] b = (substitutes == null ? null : convertSubstituteValues(substitutes));
        synchronized (sync) {
            return super.executeVQL(query, dbname, b, numClasses, levels, defaultClassLock, defaultInstanceLock);
        }
    }

    /**
     * Same conversion as executeVQL, but the result is a cursor. The prefetch and batch sizes are
     * passed through for the base call to interpret.
     */
    public GCursor executeVQLWithCursor(String query, String dbname, Vector substitutes,
                                        int numClasses, int defaultClassLock, int defaultInstanceLock,
                                        int initialPrefetchSize, int batchSize) {

        BufDesc[] b = (substitutes == null ? null : convertSubstituteValues(substitutes));
        synchronized (sync) {
            return super.executeVQLWithCursor(query, dbname, b, numClasses, defaultClassLock, defaultInstanceLock,
                    initialPrefetchSize, batchSize);
        }
    }

    /**
     * Builds one BufDesc for each element, in order. The exact-type tests decide the branch, so an
     * element matching none of them throws VException(9810) and stops the conversion. A null
     * element matches nothing, including the enum test, and throws as well. An empty Vector gives
     * an empty array.
     */
    BufDesc[] convertSubstituteValues(Vector substitutes) {
        BufDesc[] b = new BufDesc[substitutes.size()];
        for (int i = 0; i < b.length; i++) {
            Object o = substitutes.elementAt(i);
            if (o instanceof String) {
                // Each branch sets type on the descriptor after creating it, so the factory's own
                // type is replaced with the code that branch assigns.
                b[i] = BufDesc.newStringForQuery(this, (String) o);
                b[i].type = 129;
            } else if (o instanceof Integer) {
                b[i] = BufDesc.new4b(this, ((Integer) o).intValue());
                b[i].type = 39;
            } else if (o instanceof java.lang.Byte) {
                b[i] = BufDesc.new1b(this, ((java.lang.Byte) o).byteValue());
                b[i].type = 35;
            } else if (o instanceof java.lang.Character) {
                // A Character is passed by its char value to the same one-byte factory, with the
                // same type code that the Byte branch uses.
                b[i] = BufDesc.new1b(this, ((java.lang.Character) o).charValue());
                b[i].type = 35;
            } else if (o instanceof Double) {
                b[i] = BufDesc.newDouble(this, ((java.lang.Double) o).doubleValue());
                b[i].type = 41;
            } else if (o instanceof Float) {
                b[i] = BufDesc.newFloat(this, ((Float) o).floatValue());
                b[i].type = 40;
            } else if (o instanceof Short) {
                b[i] = BufDesc.new2b(this, ((Short) o).shortValue());
                b[i].type = 37;
            } else if (o instanceof Long) {
                b[i] = BufDesc.new8b(this, ((java.lang.Long) o).longValue());
                b[i].type = 45;
            } else if (o instanceof Boolean) {
                // A Boolean is converted to 1 or 0 before newBool is called. Unlike the other
                // branches, its type is not overwritten afterwards.
                int tmp = ((Boolean) o).booleanValue() ? 1 : 0;
                b[i] = BufDesc.newBool(this, tmp);
            } else if (o instanceof Byte[]) {
                // Boxed bytes are first unboxed into a primitive array of the same length. From
                // there they follow the same path as the byte[] branch. An array with 3 elements,
                // for example, gives a 3-byte buffer.
                Byte[] boxedBytes = (Byte[]) o;
                int length = boxedBytes.length;
                byte[] bytes = new byte[length];
                for (int j = 0; j < length; j++) {
                    bytes[j] = boxedBytes[j].byteValue();
                }
                // The buffer is sized to the array length before put1bVstr copies the bytes into
                // it.
                b[i] = new BufDesc(this, length);
                b[i].put1bVstr(bytes);
                b[i].type = 131;
            } else if (o instanceof byte[]) {
                byte[] bytes = (byte[]) o;
                b[i] = new BufDesc(this, bytes.length);
                b[i].put1bVstr(bytes);
                b[i].type = 131;
            } else if (o instanceof MHandle) {
                // Object handles are passed as link descriptors.
                b[i] = BufDesc.newLink(this, (MHandle) o);
                b[i].type = 43;
            } else if (enumClass != null && enumClass.isInstance(o)) {
                // JDK5 
                b[i] = BufDesc.newStringForQuery(this, o.toString());
                b[i].type = 129;
            } else {
                throw new VException(9810);
            }
        }
        return b;
    }

    /**
     * Opens a server cursor under the lock. The cursor's batches are then read with o_fetchcursor
     * and freed with o_releasecursor, each of which takes the lock again.
     */
    GCursor o_pathselectcursor(String query, String dbname, int numLevels,
                               int local_lock_mode_mClsHandle, int local_lock_mode_mHandle, int flags, MPredBlock predBlock) {
        synchronized (sync) {
            return super.pathselectcursor(query, dbname, numLevels, local_lock_mode_mClsHandle, local_lock_mode_mHandle, flags, predBlock);
        }
    }

    /**
     * Fetches up to numObjects handles from the given cursor id. Several fetches on one cursor
     * from different threads are serialized but not otherwise coordinated.
     */
    Handle[] o_fetchcursor(int cursorId, int numObjects) {
        synchronized (sync) {
            return super.fetchcursor(cursorId, numObjects);
        }
    }

    void o_releasecursor(int cursorId) {
        synchronized (sync) {
            super.releasecursor(cursorId);
        }
    }

    /* Low level group calls with Handle vectors */

    void o_greadobjs(HandleVector objs, String dbname, int numLevels, int local_lock_mode_mHandle) {
        // The group calls below take a HandleVector and finish it in a single base call under one
        // lock. Every handle in the vector is read, written or deleted without another thread's
        // call on this session in between.
        synchronized (sync) {
            super.greadobjs(objs, dbname, numLevels, local_lock_mode_mHandle);
        }
    }

    void o_gwriteobjs(HandleVector objs, String dbname, int numLevels) {
        synchronized (sync) {
            super.gwriteobjs(objs, dbname, numLevels);
        }
    }

    void o_gdeleteobjs(HandleVector objs, String dbname) {
        synchronized (sync) {
            super.gdeleteobjs(objs, dbname);
        }
    }

    void o_migrateobjs(HandleVector objs, String dbname, String deletedb) {
        synchronized (sync) {
            super.migrateobjs(objs, dbname, deletedb);
        }
    }

    void o_copyobjs(HandleVector objs, String srcdbname, String dstdbname) {
        synchronized (sync) {
            super.copyobjs(objs, srcdbname, dstdbname);
        }
    }

    /**
     * numLevels is passed through to the base release. It controls how far the release reaches
     * from the listed objects.
     */
    void o_releaseobjs(HandleVector objs, int numLevels) {
        synchronized (sync) {
            super.releaseobjs(objs, numLevels);
        }
    }

    void o_zapcods(HandleVector objs) {
        synchronized (sync) {
            super.zapcods(objs);
        }
    }

    void o_setobjsdb(HandleVector objs, String dbname) {
        synchronized (sync) {
            super.setobjsdb(objs, dbname);
        }
    }

    void o_refreshobjs(HandleVector objs, String dbname, int local_lock_mode_mClsHandle) {
        synchronized (sync) {
            super.refreshobjs(objs, dbname, local_lock_mode_mClsHandle);
        }
    }

    /**
     * Commits along with the listed objects. dropGDirtyMarks is passed through unchanged to the
     * base xactwithvstr call.
     */
    void o_xactwithvstr(HandleVector objs, int dropGDirtyMarks) {
        synchronized (sync) {
            super.xactwithvstr(objs, dropGDirtyMarks);
        }
    }

    void o_checktimestamps(HandleVector objs, int dirtyOfStaleFalse) {
        synchronized (sync) {
            super.checktimestamps(objs, dirtyOfStaleFalse);
        }
    }

    void o_downgradelocks(HandleVector objs, int local_lock_mode_mClsHandle) {
        synchronized (sync) {
            super.downgradelocks(objs, local_lock_mode_mClsHandle);
        }
    }

    /**
     * The four set operations below each combine a destination and a source HandleVector and
     * return the base call's result as a Handle array.
     */
    Handle[] o_concatvstr(HandleVector dstVstr, HandleVector srcVstr) {
        synchronized (sync) {
            return super.concatvstr(dstVstr, srcVstr);
        }
    }

    Handle[] o_diffvstr(HandleVector dstVstr, HandleVector srcVstr) {
        synchronized (sync) {
            return super.diffvstr(dstVstr, srcVstr);
        }
    }

    Handle[] o_intersectvstr(HandleVector dstVstr, HandleVector srcVstr) {
        synchronized (sync) {
            return super.intersectvstr(dstVstr, srcVstr);
        }
    }

    Handle[] o_unionvstr(HandleVector dstVstr, HandleVector srcVstr) {
        synchronized (sync) {
            return super.unionvstr(dstVstr, srcVstr);
        }
    }

    /**
     * The closure is gathered from the given objects to the requested depth in one locked call,
     * and the result is returned as a Handle array.
     */
    Handle[] o_getclosure(HandleVector objs, String dbname, int numLevels, boolean assertionTrue, int local_lock_mode_mClsHandle) {
        synchronized (sync) {
            return super.getclosure(objs, dbname, numLevels, assertionTrue, local_lock_mode_mClsHandle);
        }
    }

    /**
     * Attribute values move through the caller's BufDesc. For reads, the descriptor must not be
     * used by another thread until this call returns.
     */
    void o_getattr(MHandle MHandle, String attrname, BufDesc bufDesc) {
        synchronized (sync) {
            super.getattr(MHandle, attrname, bufDesc);
        }
    }

    void o_setattr(MHandle MHandle, String attrname, BufDesc bufDesc) {
        synchronized (sync) {
            super.setattr(MHandle, attrname, bufDesc);
        }
    }

    /**
     * The loid conversions below read or fill an MLoid from a handle, a byte array or a string.
     * Each one runs under the lock.
     */
    @Override
    MHandle returnHandleFromLoid(MLoid h, MHandle handle) {
        synchronized (sync) {
            return super.returnHandleFromLoid(h, handle);
        }
    }

    @Override
    byte[] returnByteArrayFromLoid(MLoid h) {
        synchronized (sync) {
            return super.returnByteArrayFromLoid(h);
        }
    }

    @Override
    String returnStringFromLoid(MLoid h) {
        synchronized (sync) {
            return super.returnStringFromLoid(h);
        }
    }

    @Override
    void setLoidFromHandle(MLoid h, MHandle handle) {
        synchronized (sync) {
            super.setLoidFromHandle(h, handle);
        }
    }

    @Override
    void setLoidFromByteArray(MLoid h, byte[] bytes) {
        synchronized (sync) {
            super.setLoidFromByteArray(h, bytes);
        }
    }

    @Override
    void setLoidFromString(MLoid h, String s) {
        synchronized (sync) {
            super.setLoidFromString(h, s);
        }
    }

    /**
     * Converts between a handle and its long form in both directions. Each direction is a separate
     * locked call.
     */
    @Override
    MHandle convertLongToHandle(long returnedLong, MHandle handle) {
        synchronized (sync) {
            return super.convertLongToHandle(returnedLong, handle);
        }
    }

    @Override
    long convertHandleToLong(MHandle handle) {
        synchronized (sync) {
            return super.convertHandleToLong(handle);
        }
    }

    /**
     * Looks up attribute metadata for a class handle under the lock.
     */
    @Override
    Attr getAttr(MClassHandle mHandle, String attrnameOrReturnedNames) {
        synchronized (sync) {
            return super.getAttr(mHandle, attrnameOrReturnedNames);
        }
    }

    /**
     * The typed put methods below write one scalar value of a handle's attribute each, under the
     * lock.
     */
    @Override
    void putBoolean(MHandle MHandle, MAttr MAttr, boolean data) {
        synchronized (sync) {
            super.putBoolean(MHandle, MAttr, data);
        }
    }

    @Override
    void putByte(MHandle MHandle, MAttr MAttr, byte data) {
        synchronized (sync) {
            super.putByte(MHandle, MAttr, data);
        }
    }

    @Override
    void putShort(MHandle MHandle, MAttr MAttr, short data) {
        synchronized (sync) {
            super.putShort(MHandle, MAttr, data);
        }
    }

    @Override
    void putInt(MHandle MHandle, MAttr MAttr, int data) {
        synchronized (sync) {
            super.putInt(MHandle, MAttr, data);
        }
    }

    @Override
    void putLong(MHandle MHandle, MAttr MAttr, long data) {
        synchronized (sync) {
            super.putLong(MHandle, MAttr, data);
        }
    }

    @Override
    void putFloat(MHandle MHandle, MAttr MAttr, float data) {
        synchronized (sync) {
            super.putFloat(MHandle, MAttr, data);
        }
    }

    @Override
    void putDouble(MHandle MHandle, MAttr MAttr, double data) {
        synchronized (sync) {
            super.putDouble(MHandle, MAttr, data);
        }
    }

    @Override
    void putHandle(MHandle MHandle, MAttr MAttr, MHandle MValueHandle) {
        synchronized (sync) {
            super.putHandle(MHandle, MAttr, MValueHandle);
        }
    }

    @Override
    void putString(MHandle MHandle, MAttr MAttr, String data) {
        synchronized (sync) {
            super.putString(MHandle, MAttr, data);
        }
    }

    @Override
    void putString8Bit(MHandle MHandle, MAttr MAttr, String data) {
        synchronized (sync) {
            super.putString8Bit(MHandle, MAttr, data);
        }
    }

    /**
     * The typed get methods read one attribute value each. getByte and getShort return int, and
     * the base call does the widening.
     */
    @Override
    boolean getBoolean(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getBoolean(MHandle, MAttr);
        }
    }

    @Override
    int getByte(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getByte(MHandle, MAttr);
        }
    }

    @Override
    int getShort(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getShort(MHandle, MAttr);
        }
    }

    @Override
    int getInt(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getInt(MHandle, MAttr);
        }
    }

    @Override
    long getLong(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getLong(MHandle, MAttr);
        }
    }

    @Override
    float getFloat(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getFloat(MHandle, MAttr);
        }
    }

    @Override
    double getDouble(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getDouble(MHandle, MAttr);
        }
    }

    @Override
    MHandle getHandle(MHandle MHandle, MAttr MAttr, MHandle returnedHandle) {
        synchronized (sync) {
            return super.getHandle(MHandle, MAttr, returnedHandle);
        }
    }

    @Override
    String getString(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getString(MHandle, MAttr);
        }
    }

    @Override
    String getString8Bit(MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getString8Bit(MHandle, MAttr);
        }
    }

    /**
     * The Array and List variants below exist for every element type and each pass the whole array
     * in one locked call. A reader therefore gets the attribute's contents as of a single moment.
     */
    @Override
    boolean[] getBooleanArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getBooleanArray(MHandle, MAttr);
        }
    }

    @Override
    boolean[] getBooleanList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getBooleanList(MHandle, MAttr);
        }
    }

    @Override
    byte[] getByteArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getByteArray(MHandle, MAttr);
        }
    }

    @Override
    byte[] getByteList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getByteList(MHandle, MAttr);
        }
    }

    @Override
    short[] getShortArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getShortArray(MHandle, MAttr);
        }
    }

    @Override
    short[] getShortList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getShortList(MHandle, MAttr);
        }
    }

    @Override
    int[] getIntArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getIntArray(MHandle, MAttr);
        }
    }

    @Override
    int[] getIntList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getIntList(MHandle, MAttr);
        }
    }

    @Override
    long[] getLongArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getLongArray(MHandle, MAttr);
        }
    }

    @Override
    long[] getLongList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getLongList(MHandle, MAttr);
        }
    }

    @Override
    float[] getFloatArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getFloatArray(MHandle, MAttr);
        }
    }

    @Override
    float[] getFloatList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getFloatList(MHandle, MAttr);
        }
    }

    @Override
    double[] getDoubleArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getDoubleArray(MHandle, MAttr);
        }
    }

    @Override
    double[] getDoubleList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getDoubleList(MHandle, MAttr);
        }
    }

    @Override
    MHandle[] getHandleArray(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getHandleArray(MHandle, MAttr);
        }
    }

    @Override
    MHandle[] getHandleList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getHandleList(MHandle, MAttr);
        }
    }

    @Override
    String[] getStringList(
        MHandle MHandle, MAttr MAttr) {
        synchronized (sync) {
            return super.getStringList(MHandle, MAttr);
        }
    }

    /**
     * The array and list puts hand the caller's whole Java array to the base call in one locked
     * step.
     */
    @Override
    void putBooleanArray(MHandle MHandle, MAttr MAttr, boolean[] bools) {
        synchronized (sync) {
            super.putBooleanArray(MHandle, MAttr, bools);
        }
    }

    @Override
    void putBooleanList(MHandle MHandle, MAttr MAttr, boolean[] bools) {
        synchronized (sync) {
            super.putBooleanList(MHandle, MAttr, bools);
        }
    }

    @Override
    void putByteArray(MHandle MHandle, MAttr MAttr, byte[] bytes) {
        synchronized (sync) {
            super.putByteArray(MHandle, MAttr, bytes);
        }
    }

    @Override
    void putByteList(MHandle MHandle, MAttr MAttr, byte[] bytes) {
        synchronized (sync) {
            super.putByteList(MHandle, MAttr, bytes);
        }
    }

    @Override
    void putShortArray(MHandle MHandle, MAttr MAttr, short[] shorts) {
        synchronized (sync) {
            super.putShortArray(MHandle, MAttr, shorts);
        }
    }

    @Override
    void putShortList(MHandle MHandle, MAttr MAttr, short[] shorts) {
        synchronized (sync) {
            super.putShortList(MHandle, MAttr, shorts);
        }
    }

    @Override
    void putIntArray(MHandle MHandle, MAttr MAttr, int[] ints) {
        synchronized (sync) {
            super.putIntArray(MHandle, MAttr, ints);
        }
    }

    @Override
    void putIntList(MHandle MHandle, MAttr MAttr, int[] ints) {
        synchronized (sync) {
            super.putIntList(MHandle, MAttr, ints);
        }
    }

    @Override
    void putLongArray(MHandle MHandle, MAttr MAttr, long[] longs) {
        synchronized (sync) {
            super.putLongArray(MHandle, MAttr, longs);
        }
    }

    @Override
    void putLongList(MHandle MHandle, MAttr MAttr, long[] longs) {
        synchronized (sync) {
            super.putLongList(MHandle, MAttr, longs);
        }
    }

    @Override
    void putFloatArray(MHandle MHandle, MAttr MAttr, float[] floats) {
        synchronized (sync) {
            super.putFloatArray(MHandle, MAttr, floats);
        }
    }

    @Override
    void putFloatList(MHandle MHandle, MAttr MAttr, float[] floats) {
        synchronized (sync) {
            super.putFloatList(MHandle, MAttr, floats);
        }
    }

    @Override
    void putDoubleArray(MHandle MHandle, MAttr MAttr, double[] doubles) {
        synchronized (sync) {
            super.putDoubleArray(MHandle, MAttr, doubles);
        }
    }

    @Override
    void putDoubleList(MHandle MHandle, MAttr MAttr, double[] doubles) {
        synchronized (sync) {
            super.putDoubleList(MHandle, MAttr, doubles);
        }
    }

    @Override
    void putHandleArray(MHandle MHandle, MAttr MAttr, MHandle[] MValueHandles) {
        synchronized (sync) {
            super.putHandleArray(MHandle, MAttr, MValueHandles);
        }
    }

    @Override
    void putHandleList(MHandle MHandle, MAttr MAttr, MHandle[] MValueHandles) {
        synchronized (sync) {
            super.putHandleList(MHandle, MAttr, MValueHandles);
        }
    }

    @Override
    void putStringList(MHandle MHandle, MAttr MAttr, String[] strings) {
        synchronized (sync) {
            super.putStringList(MHandle, MAttr, strings);
        }
    }

    /**
     * The caller's returnedHandle is passed through, and the base result is returned.
     */
    @Override
    MHandle definecppVAssociate(String dbname, MHandle returnedHandle) {
        synchronized (sync) {
            return super.definecppVAssociate(dbname, returnedHandle);
        }
    }

    /**
     * Sets up named events for the database. The event calls below then read, raise, define and
     * forward events, each under the lock.
     */
    void o_initen(String dbname, int numNamedEvents) {
        synchronized (sync) {
            super.initen(dbname, numNamedEvents);
        }
    }

    /**
     * waitIfTrue is passed through to readevent. If that call waits, the session lock stays held
     * for the whole wait, and other threads on this instance block until it returns.
     */
    EventMessage o_readevent(
        String dbname, int daemonType, int waitIfTrue) {
        synchronized (sync) {
            return super.readevent(dbname, daemonType, waitIfTrue);
        }
    }


    void o_raiseevent(
        String dbname, Handle rec_dbHandle, Handle queryHandle, int immediateOrCommit, String eventName) {
        synchronized (sync) {
            super.raiseevent(dbname, rec_dbHandle, queryHandle, immediateOrCommit, eventName);
        }
    }

    /**
     * Registers an event with its names and codes, a method name and arguments. It returns the
     * string result of the base defineevent call.
     */
    String o_defineevent(
        String dbname, String[] names, long[] codes, String methodName,
        Object[] args, int forClass, int raiseWhenFalse, String namespaceName) {
        synchronized (sync) {
            return super.defineevent(dbname, names, codes, methodName, args, forClass, raiseWhenFalse, namespaceName);
        }
    }

    void o_sendeventtodaemon(
        String dbname, int daemonType, String events, String names) {
        synchronized (sync) {
            super.sendeventtodaemon(dbname, daemonType, events, names);
        }
    }


    /**
     * The logical database calls create, delete and change the membership of a named group of
     * physical databases, one locked call each.
     */
    void o_newlogicaldb(String logical_dbname) {
        synchronized (sync) {
            super.newlogicaldb(logical_dbname);
        }
    }

    void o_deletelogicaldb(String logical_dbname) {
        synchronized (sync) {
            super.deletelogicaldb(logical_dbname);
        }
    }

    void o_addtologicaldb(String logical_dbname, String physicalDb) {
        synchronized (sync) {
            super.addtologicaldb(logical_dbname, physicalDb);
        }
    }

    void o_removefromlogicaldb(String logical_dbname, String physicalDb) {
        synchronized (sync) {
            super.removefromlogicaldb(logical_dbname, physicalDb);
        }
    }

    /**
     * Sets the database used for replica reporting in one locked call.
     */
    void o_setreplicareporting(String frostDbName) {
        synchronized (sync) {
            super.setreplicareporting(frostDbName);
        }
    }

    /**
     * The two group writes hand a whole set of handle vectors to the base call under one lock,
     * either clustered under a root object or isolated, along with a commit option.
     */
    void
    o_groupwriteclustered(String dbname, Handle rootObject, HandleVector chandlevectors, int commitOption) {
        synchronized (sync) {
            super.groupwriteclustered(dbname, rootObject, chandlevectors, commitOption);
        }
    }

    void
    o_groupwriteisolated(String dbname, HandleVector handleVectors, int commitOption) {
        synchronized (sync) {
            super.groupwriteisolated(dbname, handleVectors, commitOption);
        }
    }

    /**
     * Sets the stored login under the lock. o_connectdb sends the login again just before
     * connecting.
     */
    void o_setuserlogin(String user, String password) {
        synchronized (sync) {
            super.setuserlogin(user, password);
        }
    }

    /**
     * Static entry that casts the handle to MHandle, so any other Handle type fails with
     * ClassCastException. It then calls the session held in h_session, so the lock taken belongs
     * to the handle's own session, not to the caller's.
     */
    public static long get_loid(Handle handle, AttrHandle attrhandle) {
        MHandle mhandle = (MHandle) handle;
        return mhandle.h_session.get_loid_internal(handle, attrhandle);
    }

    /**
     * The array form works the same way as get_loid: it casts to MHandle and goes through
     * h_session.
     */
    public static long[] get_loid_array(Handle handle, AttrHandleArray attrhandlearray) {
        MHandle mhandle = (MHandle) handle;
        return mhandle.h_session.get_loid_array_internal(handle, attrhandlearray);
    }

    /**
     * Runs the static Capi lookup while holding this session's monitor. The get_loid static entry
     * reaches it through the handle's session.
     */
    long get_loid_internal(Handle handle, AttrHandle attrhandle) {
        synchronized (sync) {
            return Capi.getLoid(handle, attrhandle);
        }
    }

    long[] get_loid_array_internal(Handle handle, AttrHandleArray attrhandlearray) {
        synchronized (sync) {
            return Capi.getLoidArray(handle, attrhandlearray);
        }
    }

    /**
     * A synchronized method that locks the same monitor as sync. It takes an int rather than a
     * handle object and passes it straight to getcodcount.
     */
    synchronized int o_getcodcount(int mHandle) {
        return getcodcount(mHandle);
    }

}
