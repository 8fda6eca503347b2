/*
 * Exposes a database session by forwarding nearly every call to inherited o_* and lower-case
 * routines, wrapping the raw results in MHandle, MClassHandle and HandleVector objects bound to
 * this session. Transaction methods build an action code, and most commit paths OR in the
 * replica-reporting bits held in report_replica_errors. Schema-changing, rollback and several
 * commit paths first call incrementScheme. Class-object handles are cached in classTable by
 * _classObjectOf, and that cache is cleared by commitAndCleanCod, _zapObjects and the group writes
 * called with option 2.
 */
package com.bralevo.fund;

import com.bralevo.event.EventMessage;
import com.bralevo.trans.TransSession;
import com.bralevo.util.DBConnectInfo;
import com.bralevo.util.DBLockInfo;
import com.bralevo.util.DBTransactionInfo;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Abstract base whose forwarding methods lean on state inherited from SynchronizedCapi, such as
 * s_dbname, s_sessionName, s_options, s_lockmode and s_policy.
 */
public abstract class MSession extends SynchronizedCapi implements Session, SessionHidden {

	// bit flags OR-ed into the transaction action for replica error reporting
	int report_replica_errors;
	
	/**
	 * Starts at 1. setErrorReportingforODBMS stores it and getErrorReportingforODBMS reads it;
	 * nothing else here uses it.
	 */
	int kernel_error_reporting_level = 1;
    /**
     * Shared empty handle returned by emptyHandle. It is built in both _pseudoConstructor
     * overloads and in the package constructor, but not by the no-argument constructor on its own.
     */
    MHandle s_nullHandle;
	/**
	 * Maps the class-object MHandle produced by o_classobjof to its MClassHandle, so repeated
	 * _classObjectOf calls for the same class reuse one wrapper. Hashtable is synchronized, so
	 * single get and put calls do not interleave.
	 */
	Hashtable classTable;
	/**
	 * Stored by setAttributeOrder and returned by getAttributeOrder; no other method here reads
	 * it.
	 */
	public int attrSortOrder=0;
	
    /**
     * Creates only the class cache. The null handle and policy stay unset until one of the
     * _pseudoConstructor overloads runs.
     */
    public MSession() {
    	classTable = new Hashtable();
    }

    /**
     * _pseudoConstructor runs before classTable is assigned, so an override reached through that
     * call would see classTable still null.
     */
    public MSession(Properties p, NewSessionCapability c) {
		_pseudoConstructor(p,c);
		classTable = new Hashtable();
    }

    @Override
    public void _pseudoConstructor(Properties p) {
        // The superclass initialises first, then a fresh null handle and a default policy replace
        // any earlier ones. Calling this twice therefore discards a policy set through setPolicy.
        super._pseudoConstructor(p);
        s_nullHandle = new MHandle(this);
        s_policy = new MPolicyDefault();
    }

    public void _pseudoConstructor(Properties p, NewSessionCapability cap) {
        // Same sequence as the single-argument overload, with the capability also passed up to the
        // superclass.
        super._pseudoConstructor(p,cap);
        s_nullHandle = new MHandle(this);
        s_policy = new MPolicyDefault();
    }

    /**
     * Like the public constructors, this one creates classTable.
     */
    MSession(
        NewSessionCapability cap,
        String ltx,
        String dbname,
        String sessionName,
        int options,
        int lockmode) {
        // The superclass constructor receives the connection parameters; only after it returns are
        // the null handle, default policy and class cache set up here.
        super(cap, ltx, dbname, sessionName, options, lockmode);
        s_nullHandle = new MHandle(this);
        s_policy = new MPolicyDefault();
        classTable = new Hashtable();
    }

    public Policy policy() {
        // Returns the current policy, which setPolicy may have swapped for a caller-supplied one.
        return s_policy;
    }

    @Override
	public int _getVerbosity() {
    	return vjGetVerbosity();
    }

    public int _putVerbosity(int x) {
    	return vjPutVerbosity(x);
    }
    
	/**
	 * Static, so it can be reached without a session instance; it returns whatever the inherited
	 * getsession yields.
	 */
	protected static String getSession() {
		return getsession();
	}

	public void setAttributeOrder(int attrSortOrder) {
		this.attrSortOrder = attrSortOrder;
	}
    
	public int getAttributeOrder() {
		return attrSortOrder;
	}
	
    /**
     * Ends the session under its own stored name with option 0.
     */
    public void endSession() {
        endSession(s_sessionName, 0);
    }

    public void endSession(int option) {
        endSession(s_sessionName, option);
    }

    public void endSession(String sessionName) {
        endSession(sessionName, 0);
    }

    /**
     * After o_endsession, disableEpoch runs only if the session still reports itself active.
     * incrementScheme runs in every case where o_endsession returns normally.
     */
    public void endSession(String sessionName, int option) {
        o_endsession(sessionName, option);
        if (isActive()) {
			disableEpoch();
        }
        incrementScheme();
    }

	void resetSchema() {
	}
	
    /**
     * Identical to _partitionDb; both forward all five arguments unchanged.
     */
    public void partitionDb(String dbName, String clsspacename, int action, int style, PartitionInfo[] info) {
        o_partitionDb(dbName, clsspacename, action, style, info);
   	}

   	public void _partitionDb(String dbName, String clsspacename, int action, int style, PartitionInfo[] info) {
        o_partitionDb(dbName, clsspacename, action, style, info);
   	}

    public int instanceCount(Handle h) {
        return o_instanceCount(h);
    }

    public int _diskFreeKb(String dbName) {
        return o_diskFreeKb(dbName);
    }

    /**
     * Uses the session's default database s_dbname, while _diskFreeKb lets the caller name one.
     */
    public int diskFreePercent() {
        return o_diskFreePercent(s_dbname);
    }

    public int diskFreeKb() {
        return o_diskFreeKb(s_dbname);
    }

    @Override
    public int cacheFreePercent() {
        return o_cacheFreePercent();
    }

    @Override
    public int cacheFreeKb() {
        return o_cacheFreeKb();
    }

    @Override
    public int cacheFreeMaxKb() {
        return o_cacheFreeMaxKb();
    }

    @Override
    public void compactHeap() {
        o_compactHeap();
    }

    @Override
    public void freeSegments() {
        o_freeSegments();
    }

    @Override
    public void setNetTimeout(int value) {
        o_setNetTimeout(value);
    }

    public void _cluster(String dbname, String[] classnames) {
        o_cluster(dbname, classnames);
    }

    /**
     * Clusters the named classes in the session's default database; _cluster takes the database
     * explicitly.
     */
    public void cluster(String[] classnames) {
        o_cluster(s_dbname, classnames);
    }

    public void loidCapacity(int capacity) {
        o_loidcapacity(capacity);
    }

    public void setCacheParams(int lowMark,int highMark) {
    	o_setcacheparams(lowMark,highMark);
    }    

   	public boolean _isLoggingOn(String dbname) {
        return o_isloggingon(dbname);
   	}    

   	/**
   	 * Asks about the session's default database; _isLoggingOn accepts any name.
   	 */
   	public boolean isLoggingOn() {
        return o_isloggingon(s_dbname);
   	}    


    public void setGroupReadBufSize(int size) {
        o_setgreadbufsize(size);
    }

    /**
     * Sets or clears only bit 64 and leaves the other bits alone. For example, with flags at 256,
     * passing true gives 320 and passing false returns it to 256.
     */
    public void switchReplicaReporting(boolean switch_state){
		if(switch_state){
			report_replica_errors |= 64;
		}else{
			report_replica_errors &= (~64);
		}
	}

	/**
	 * Toggles bit 256 independently of bits 64 and 512.
	 */
	public void switchReplicaReportingWithoutCommit(boolean switch_state){
		if(switch_state){
			report_replica_errors |= 256;
		}else{
			report_replica_errors &= (~256);
		}
	}

	/**
	 * Toggles bit 512. All three bits are carried into every later commit-style action until they
	 * are switched off.
	 */
	public void switchReplicaReportingWithCommit(boolean switch_state){
		if(switch_state){
			report_replica_errors |= 512;
		}else{
			report_replica_errors &= (~512);
		}
	}

	public void setErrorReportingforODBMS(int error_reporting_level){
		kernel_error_reporting_level = error_reporting_level;
	}

	int getErrorReportingforODBMS(){
		return kernel_error_reporting_level;
	}

    /**
     * incrementScheme runs before the transaction call. The action is 1 OR-ed with the replica
     * bits, so with bit 64 set the action sent is 65.
     */
    public void commit() {
        incrementScheme();
        o_xactwithvstr(new HandleVector(this), 1 | report_replica_errors);
    }

    /**
     * Uses action 2 and does not call incrementScheme, unlike commit.
     */
    public void checkpointCommit() {
        o_xactwithvstr(new HandleVector(this), 2 | report_replica_errors);
    }

    /**
     * Action 0 is sent without the replica bits, so replica reporting never alters a rollback made
     * through this method.
     */
    public void rollback() {
        incrementScheme();
        o_xactwithvstr(new HandleVector(this), 0);
    }

    /**
     * savepoint does not call incrementScheme, while undoSavepoint does so before undoing.
     */
    public void savepoint() {
        o_savepoint();
    }

    public void undoSavepoint() {
        incrementScheme();
        o_undosavepoint();
    }

    /**
     * Action 6 over a fresh vector bound to this session; there is no incrementScheme call.
     */
    public void commitAndRetain() {
        o_xactwithvstr(new HandleVector(this), 6 | report_replica_errors);
    }

    /**
     * Uses the caller's handle vector with action 22 instead of a new vector.
     */
    public void commitAndRetain(HandleVector handles) {
        o_xactwithvstr(handles, 22 | report_replica_errors);
    }

    /**
     * Action 129 plus replica bits, preceded by incrementScheme.
     */
    public void commitAndRetainSchema() {
    	incrementScheme();
        o_xactwithvstr(new HandleVector(this), 129 | report_replica_errors);
    }

	/**
	 * Clears the class cache only after the transaction call returns. If o_xactwithvstr throws,
	 * cached class handles stay in the table.
	 */
	public void commitAndCleanCod(){
        incrementScheme();
        o_xactwithvstr(new HandleVector(this), 5 | report_replica_errors);
		classTable.clear();
	}

    /**
     * Checkpoint commit over the caller's handles, with action 18.
     */
    public void checkpointCommit(HandleVector handles) {
        o_xactwithvstr(handles, 18 | report_replica_errors);
    }

    /**
     * Action 7 with no replica bits, preceded by incrementScheme.
     */
    public void rollbackAndRetain() {
        incrementScheme();
        o_xactwithvstr(new HandleVector(this), 7);
    }

    /**
     * Action 39 over the caller's vector; like the other rollbacks, it adds no replica bits.
     */
    public void rollbackAndRetain(HandleVector handles) {
        incrementScheme();
        o_xactwithvstr(handles, 39);
    }

    public void connectDatabase(String dbname) {
        // A null name fails with error 5802 before any connection attempt. Otherwise the access
        // mode defaults to 512.
        if (dbname == null) throw new VException(5802);
        o_connectdb(dbname, 512);
    }

    public void connectDatabase(String dbname, int accessmode) {
        // Same null guard as the one-argument form, with the caller choosing the access mode.
        if (dbname == null) throw new VException(5802);
        o_connectdb(dbname, accessmode);
    }
    
    public void disconnectDatabase(String dbname) {
        o_disconnectdb(dbname);
    }

    public boolean checkConnectionStatus(String dbname) {
    	return o_chkconnstatus(dbname);
    }

    public void setFlushObjects(HandleVector objects, int flags) {
        o_setflushobjects(objects, flags);
    }

    public void flush() {
        o_flush();
    }

   	/**
   	 * Resolves in the session's default database through _locateClass, so the classTable cache is
   	 * not consulted.
   	 */
   	public ClassHandle locateClass(String clsname) {
   		return _locateClass(clsname, s_dbname);
   	}

    /**
     * Each of these builder entry points starts a new builder bound to this session, so separate
     * calls share no builder state.
     */
    public SessionWithDatabase withDatabase(String dbname) { return new GSessionWithDatabase(this).withDatabase(dbname); }
    public ClassBuilder withAttrBuilders(AttrBuilder[] newAttrs) {  return new GClassBuilder(this).withAttrBuilders(newAttrs); }
    public ClassBuilder withSuperBuilders(SuperBuilder[] newSupers) {  return new GClassBuilder(this).withSuperBuilders(newSupers); }
    public ClassBuilder withMethBuilders(MethBuilder[] newMeths) {  return new GClassBuilder(this).withMethBuilders(newMeths); }
    public ClassHandle defineClass(String newName) {  return new GClassBuilder(this).defineClass(newName); }

	/**
	 * Builds a short brace-delimited summary. With db "x", name "s", no ltx and options 0 it
	 * yields "{ db {x} name {s} }". The db part is always written, while name and ltx are omitted
	 * when null or empty and options when zero.
	 */
	public String dumpGuts() {
		StringBuffer b = new StringBuffer("{ db {"+s_dbname + "}");
		if (s_sessionName != null && s_sessionName.length() > 0)
			b.append(" name {" + s_sessionName+"}");
		if (s_ltx != null && s_ltx.length() > 0)
			b.append(" ltx {" + s_ltx +"}");
		if (s_options != 0)
			b.append(" opt {"+s_options+"}");
		b.append(" }");
		return b.toString();
	}

    /**
     * The same object serves both interfaces, so hidden() just returns this.
     */
    public SessionHidden hidden() { return this ; }

	public ClassHandle _locateClass(String clsname, String dbname) {
        // Each call allocates a new MHandle for o_locateclass to use, and the result is wrapped
        // with the requested name and database. No caching takes place.
        MHandle clsHandle = new MHandle(this);
		return new MClassHandle( o_locateclass(clsname, dbname, clsHandle), clsname, dbname);
	}

	public void _dropClass(String classname, String dbname) {
        // incrementScheme precedes the drop, as it does for every schema edit below.
        incrementScheme();
		dropclass(classname, dbname);
	}

	public ClassHandle _defineClass(String newName, String dbname, SuperBuilder[] supers,	AttrBuilder[] attrs, MethBuilder[] meths) {
        MHandle clsHandle = new MHandle(this);
		return new MClassHandle(o_defineclass(newName, dbname, supers, attrs, meths, clsHandle), newName, dbname);
	}

	public void _synchronizeClass(String classname, String sourcedb, String targetdb, int option) {
		synclass(classname, sourcedb, targetdb, option);
	}

	public ClassHandle[] _subclasses(String classname, String dbname) {
		// A null name list is passed through as null. Otherwise each name is resolved with
		// _locateClass in the same database, so an empty list gives an empty array.
		String[] nameArray = subclasses(classname, dbname);
		if (nameArray == null) return null;
		int size = nameArray.length;
		ClassHandle[] handleArray = new ClassHandle[size];
		for(int i=0;i<size; ++i) handleArray[i] = _locateClass(nameArray[i], dbname);
		return handleArray;
	}

	public ClassHandle[] _superclasses(String classname, String dbname) {
		// Same resolution as _subclasses, applied to the superclass names.
		String[] nameArray = superclasses(classname, dbname);
		if (nameArray == null) return null;
		int size = nameArray.length;
		ClassHandle[] handleArray = new ClassHandle[size];
		for(int i=0;i<size; ++i) handleArray[i] = _locateClass(nameArray[i], dbname);
		return handleArray;
	}

	public void _renameClass(String classname, String dbname, String newname) {
        incrementScheme();
		renameclass(classname, dbname, newname);
	}

	public void _renameAttr(String classname, String dbname, String attrname, String newname) {
		incrementScheme();
		renameattr(classname, dbname, attrname, newname);
	}

	public void _insertAttrsAt(String classname, String dbname, AttrBuilder[] newattrs,	int position) {
		incrementScheme();
		insertattrsat(classname, dbname, newattrs, position);
	}

	public void _appendAttr(String classname, String dbname, AttrBuilder newattr) {
		// Only GAttrBuilder instances are accepted. Any other AttrBuilder fails the cast before
		// incrementScheme runs.
		GAttrBuilder attr = (GAttrBuilder) newattr;
		incrementScheme();
		appendattr(classname, dbname, attr);
	}

	public void _dropAttr(String classname, String dbname, String attrname) {
        incrementScheme();
		dropattr(classname, dbname, attrname);
	}
	
	public String getAttributeJavaType(Handle h){
		// The cast means only MHandle instances are accepted.
		return getJavaTypeFromAuxinfo((MHandle) h);
	}
	
	public void _createIndex(String dbname, String classname, String attrname, int indextype) {
		o_createindex(dbname, classname, attrname, indextype);
	}
	
 	public void _deleteIndex(String dbname, String classname, String attrname, int indextype) {
		o_deleteindex(dbname, classname, attrname, indextype);
	}

	public boolean _isInstanceOf(Handle obj, String classname, boolean canInherit) {
		return o_isinstanceof((MHandle) obj, classname, canInherit);
	}

	public boolean _isClassObject(Handle obj) {
		return o_isclassobj((MHandle) obj);
	}

	public String _classNameOf(Handle h) {
		return o_classnameof((MHandle) h);
	}

	public ClassHandle _classObjectOf(Handle h) {
		// An empty handle fails with error 9828 before any lookup.
		if (h.isEmpty()) {
			throw new VException(9828);
		}
        // The result handle belongs to the session that owns h, which may differ from this
        // session.
        MHandle returnedHandle = new MHandle((MSession) h.session());
        MHandle chandle = o_classobjof((MHandle) h, returnedHandle);
        // Looks up the cache by the class-object handle just returned. On a miss it resolves the
        // class name and database (the empty array passes no candidate databases), then stores the
        // new MClassHandle so the next call for that handle hits.
        Object ch =  classTable.get(chandle);
        if(ch == null){
        	String cname = o_classnameof((MHandle) h);
        	String dbname = o_findremoteobj((MHandle) h, new String[0]);
        	ch = new MClassHandle(chandle, cname, dbname);
        	classTable.put(chandle,ch);
        }
        return (ClassHandle)ch;
	}

	public Handle _makeObject(ClassHandle cls) {
        // The new object's handle is bound to the session of the class handle, not necessarily
        // this one.
        MHandle returnedHandle = new MHandle((MSession) cls.session());
		return o_makeobj((MClassHandle) cls, returnedHandle);
	}

	public void _deleteObject(Handle obj) {
		o_deleteobj((MHandle) obj);
	}

	public void _dropInstances(String classname, String dbname) {
		dropinsts(classname, dbname);
	}

	public void _locateObject(Handle obj, int lockmode)
	{
		o_locateobj((MHandle) obj, lockmode);
	}

	public void _getobjectspace(Handle obj, Handle handleToClsObject) {
		o_getobjectspace((MHandle) obj, (MHandle) handleToClsObject);
	}
 	
 	public void _newobjectspace(Handle obj, ClassHandle cls) {
 		// The target database is taken from the class handle itself.
 		o_newobjectspace((MHandle) obj, (MClassHandle) cls, cls.database());
 	}

	public int _hashKey(Handle obj) {
		return o_hashkey((MHandle) obj);
	}

	public boolean _isEqObject(Handle left, Handle right) {
		return o_iseqobj((MHandle) left, (MHandle) right);
	}

	public int _compareObject(Handle left, Handle right) {
		return o_compareobj((MHandle) left, (MHandle) right);
	}

    /**
     * The overloads read and set the default lock mode. lockOfClassObject maps an instance lock
     * mode to the matching class-object mode.
     */
    public int defaultLockMode() { return o_getdefaultlock(); }
    public void defaultLockMode(int lockmode) { o_setdefaultlock(lockmode); }
	public int lockOfClassObject(int instanceLockmode) { return o_lockofclsobj(instanceLockmode); }

	public void _unpinObject(Handle h) {
		o_unpinobj((MHandle) h);
	}

	public void _releaseObject(Handle h) {
		o_releaseobj((MHandle) h);
	}

	public void _refreshObject(Handle h, int lockmode) {
		o_refreshobj((MHandle) h, lockmode);
	}

	public void _upgradeLockTo(Handle h, int lockmode, int options) {
		o_upgradelock((MHandle) h, lockmode, options);
	}

	public void _downgradeLockTo(Handle h, int lockmode) {
		o_downgradelock((MHandle) h, lockmode);
	}

	public String _findRemoteObject(Handle h, String[] dbnames) {
		return o_findremoteobj((MHandle) h, dbnames);
	}

	public boolean _isCached(Handle h) {
		return o_obj_is_cached((MHandle) h);
	}

	public boolean _isDeleted(Handle h) {
		return o_obj_is_deleted((MHandle) h);
	}

	public boolean _isDirty(Handle h) {
		return o_obj_is_dirty((MHandle) h);
	}

	public boolean _isNew(Handle h) {
		return o_obj_is_new((MHandle) h);
	}

	public boolean _isSchema(Handle h) {
		return o_obj_is_schema((MHandle) h);
	}

	public boolean _isPinned(Handle h) {
		return o_obj_is_pinned((MHandle) h);
	}

	public boolean _isSystem(ClassHandle cls) {
		return o_cls_is_system((MClassHandle) cls);
	}

	public void _markModified(Handle h) {
		// Bit 8 of s_options selects the optimistic-locking flag. With s_options 9, 9 & 8 = 8, so
		// 1 is passed; with 4 it stays 0. The session's lock mode s_lockmode is used for the
		// object.
		int is_opt_locking=0;
		if(((s_options & 8) ) != 0){
			is_opt_locking = 1;
		}
		o_preptochange((MHandle) h, s_lockmode, is_opt_locking);
	}

	public void _unmarkModified(Handle h) {
		o_cleardirty((MHandle) h);
	}

	public Handle[] pathSelect(String cls, String db, int levels, int options, int this_cls_lockmode, int inst_lockmode, Predicate pred)
	{
		// A null predicate leaves pb null and selects without a filter. A non-null predicate must
		// be an MPredicate, and its block is bound to this session before the query runs.
		MPredicate mpred = (MPredicate) pred;
		MPredBlock pb = mpred != null ? mpred.getPredBlock() : null;
		if (pb != null) pb.sessionize(this);
		Handle [] harray =
			o_pathselect(cls, db, levels, options, this_cls_lockmode, inst_lockmode, pb);
		return harray;
	}

	// Hook for subclasses; does nothing here.
	protected Object internalSelectPreFlush(Class clazz, String string, int options) {
		// Default pre-flush hook returning null; internalSelectPostFlush is its matching no-op.
		return null;
	}

	protected void internalSelectPostFlush(Object list_object) {
	}
	
    public GCursor _cursorSelect(String cls,String db,int option,int cls_lock,int inst_lock,int initial_fetch_count,Predicate pred){
		// Prepares the predicate block in the same way as pathSelect, but returns a cursor instead
		// of a full array.
		MPredicate mpred = (MPredicate) pred;
		MPredBlock pb = mpred != null ? mpred.getPredBlock() : null;
		if (pb != null) pb.sessionize(this);
	   return o_pathselectcursor(cls,db,option,cls_lock,inst_lock,initial_fetch_count,pb);
    }

    public HandleVector _fetchCursor(int cursorID, int batchSize){
    // Each fetched batch is wrapped in a new vector bound to this session.
    Handle[] resultArray = o_fetchcursor(cursorID,batchSize);
    HandleVector resultVector = new HandleVector(this, resultArray);
    return resultVector;
    }

    public void _releaseCursor(int cursorID){
     // Releases the cursor by id; any later fetch with that id goes to o_fetchcursor unchanged.
     o_releasecursor(cursorID);
    }


	public void _groupReadObjects(HandleVector objs, String dbname, int option, int lockmode) {
		o_greadobjs(objs, dbname, option, lockmode);
	}

	public void _groupWriteObjects(HandleVector objs, String dbname, int option) {
		// Option 2 empties the class cache before the write, and any other option leaves it
		// intact.
		if(option == 2){
			classTable.clear();
		}
		o_gwriteobjs(objs, dbname, option);
	}

	public void _groupWriteClustered(String dbname, Handle parent_object, HandleVector child_objects, int options) {
		// Same cache rule as _groupWriteObjects: only options equal to 2 clear classTable.
		if(options == 2){
			classTable.clear();
		}
		o_groupwriteclustered(dbname, parent_object, child_objects, options);
	}

	public void _groupWriteIsolated(String dbname, HandleVector objs, int options) {
		// Again the cache is cleared only when options is exactly 2.
		if(options == 2){
			classTable.clear();
		}
		o_groupwriteisolated(dbname, objs, options);
	}

	public void _groupDeleteObjects(HandleVector objs, String dbname) {
		o_gdeleteobjs(objs, dbname);
	}

	public void _migrateObjects(HandleVector objs, String sourcedb, String targetdb) {
		o_migrateobjs(objs, sourcedb, targetdb);
	}

	public void _copyObjects(HandleVector objs, String sourcedb, String targetdb) {
		o_copyobjs(objs, sourcedb, targetdb);
	}

	public void _releaseObjects(HandleVector objs, int option) {
		o_releaseobjs(objs, option);
	}

	public void _zapObjects(HandleVector objs) {
		// The cache is always cleared here, before o_zapcods runs.
		classTable.clear();
		o_zapcods(objs);
	}

	public void _setObjectsDatabase(HandleVector objs, String dbName) {
		o_setobjsdb(objs, dbName);
	}

	public HandleVector _getClosure(HandleVector objs, String dbName, int levels, boolean toPin, int lockmode) {
        // The closure array returned is wrapped in a vector owned by this session.
        Handle[] resultArray = o_getclosure(objs, dbName, levels, toPin, lockmode);
        HandleVector resultVector = new HandleVector(this, resultArray);
        return resultVector;
	}

	public void _refreshObjects(HandleVector objs, String dbname, int lockmode) {
		o_refreshobjs(objs, dbname, lockmode);
	}

	public void _xactWithVstr(HandleVector objs, int action) {
		// The replica bits are OR-ed into whatever action the caller passes, including rollback
		// codes, unlike rollback() and rollbackAndRetain().
		o_xactwithvstr(objs, action | report_replica_errors);
	}

	public void _checkTimestamps(HandleVector objs) {
		// Checks the given objects with flag 16, whereas checkAllTimestamps passes null and 0.
		o_checktimestamps(objs, 16);
	}

	public void checkAllTimestamps() {
		o_checktimestamps(null, 0);
	}

	public void _downgradeLocksTo(HandleVector objs, int lockmode) {
		o_downgradelocks(objs, lockmode);
	}

	public HandleVector _concatVstr(HandleVector v1, HandleVector v2) {
		// The set operations on vectors below all wrap their result array in a new HandleVector
		// bound to this session.
		Handle[] resultArray = o_concatvstr(v1, v2);
		HandleVector resultVector = new HandleVector(this, resultArray);
		return resultVector;
	}

	public HandleVector _diffVstr(HandleVector v1, HandleVector v2) {
		Handle[] resultArray = o_diffvstr(v1, v2);
		HandleVector resultVector = new HandleVector(this, resultArray);
		return resultVector;
	}

    public HandleVector _intersectVstr(HandleVector v1, HandleVector v2) {
		Handle[] resultArray = o_intersectvstr(v1, v2);
		HandleVector resultVector = new HandleVector(this, resultArray);
		return resultVector;
	}

    public HandleVector _unionVstr(HandleVector v1, HandleVector v2) {
		Handle[] resultArray = o_unionvstr(v1, v2);
		HandleVector resultVector = new HandleVector(this, resultArray);
		return resultVector;
	}

	public Handle emptyHandle() {
		// Returns the same shared instance each time, so callers get no fresh handle here.
		return s_nullHandle;
	}

    public Handle newHandle(String name) { return new MHandle(this, name); }
    public Handle newHandle(byte[] bytes) { return new MHandle(this, bytes); }
    /**
     * Converts a long id through returnHandleFromLong.
     */
    public Handle newHandle(long loid) { return returnHandleFromLong(loid); }

	/**
	 * Each attribute factory below binds the given name to this session through the matching M*
	 * class.
	 */
	public AttrBoolean newAttrBoolean(String name) {return new MAttrBoolean(this, name);}
	public AttrBooleanArray newAttrBooleanArray(String name) {return new MAttrBooleanArray(this, name);}
	public AttrBooleanList newAttrBooleanList(String name) {return new MAttrBooleanList(this, name);}
	public AttrByte newAttrByte(String name) {return new MAttrByte(this, name);}
	public AttrByteArray newAttrByteArray(String name) {return new MAttrByteArray(this, name);}
	public AttrByteList newAttrByteList(String name) {return new MAttrByteList(this, name);}
	public AttrDouble newAttrDouble(String name) {return new MAttrDouble(this, name);}
	public AttrDoubleArray newAttrDoubleArray(String name) {return new MAttrDoubleArray(this, name);}
	public AttrDoubleList newAttrDoubleList(String name) {return new MAttrDoubleList(this, name);}
	public AttrFloat newAttrFloat(String name) {return new MAttrFloat(this, name);}
	public AttrFloatArray newAttrFloatArray(String name) {return new MAttrFloatArray(this, name);}
	public AttrFloatList newAttrFloatList(String name) {return new MAttrFloatList(this, name);}
	public AttrHandle newAttrHandle(String name) {return new MAttrHandle(this, name);}
	public AttrHandleArray newAttrHandleArray(String name) {return new MAttrHandleArray(this, name);}
	public AttrHandleList newAttrHandleList(String name) {return new MAttrHandleList(this, name);}
	public AttrStringList newAttrStringList(String name) {return new MAttrStringList(this, name);}
	public AttrInt newAttrInt(String name) {return new MAttrInt(this, name);}
	public AttrIntArray newAttrIntArray(String name) {return new MAttrIntArray(this, name);}
	public AttrIntList newAttrIntList(String name) {return new MAttrIntList(this, name);}
	public AttrLong newAttrLong(String name) {return new MAttrLong(this, name);}
	public AttrLongArray newAttrLongArray(String name) {return new MAttrLongArray(this, name);}
	public AttrLongList newAttrLongList(String name) {return new MAttrLongList(this, name);}
	public AttrShort newAttrShort(String name) {return new MAttrShort(this, name);}
	public AttrShortArray newAttrShortArray(String name) {return new MAttrShortArray(this, name);}
	public AttrShortList newAttrShortList(String name) {return new MAttrShortList(this, name);}
	public AttrString newAttrString(String name) {return new MAttrString(this, name);}
	public AttrString8Bit newAttrString8Bit(String name) {return new MAttrString8Bit(this, name);}

	public AttrBuilder newAttrBuilder(Attr attr) {return new GAttrBuilder(attr);}
	public MethBuilder newMethBuilder(String name) { return new GMethBuilder(name); }
	public SuperBuilder newSuperBuilder(String name) { return new GSuperBuilder(name); }
    public HandleVector newHandleVector() { return new HandleVector(this); }
    public HandleVector newHandleVector(Handle[] handles) { return new HandleVector(this, handles); }
	/**
	 * The enumeration is materialised with asArray before wrapping.
	 */
	public HandleVector newHandleVector(HandleEnumeration e) { return new HandleVector(this, e.asArray()); }
	/**
	 * Returns the replaced policy so that a caller can restore it later.
	 */
	public Policy setPolicy(Policy p) { Policy old = s_policy; s_policy = p; return old; }
    public Session session() { return this; }
    public String database() { return s_dbname; }
    /**
     * Identity mapping, since handles are their own objects in this session.
     */
    public Object handleToObject(Handle handle) { return handle; }

	public static void _utility(int utcode, String param, String dbName) {
		// The static utilities below forward their arguments unchanged and need no session
		// instance.
		utility(utcode, param, dbName);
	}

	public static Object[] userList(String dbName, String param) {
		return userlist(dbName, param);
	}

	public static Object[] dbList(String dbName, String param) {
		return dblist(dbName, param);
	}

	public static Object[] activedbList(String hostname) {
		return activedblist(hostname);
	}

	public static Object envInfo(String dbName, String param) {
		return oscp(dbName, param);
	}

	public static String dbInfo(String dbName, String param) {
		return dbinfo(dbName, param);
	}

	public static int namedDBMode(String dbName, String param) {
		return dbmode(dbName, param);
	}

	public static void _autoStatsEnteringFunction(String functionName, String[] dbNames) {
		autostatsenter(functionName, dbNames);
	}

	public static void _autoStatsExitingFunction(String functionName, String[] dbNames) {
		autostatsexit(functionName, dbNames);
	}

	/*
	** Write auto statistics data for the specified databases, with comments.
	*/
	public static void _autoStatsWriteOnDBs(String[] dbNames, String comments) {
		autostatswrite(dbNames, comments);
	}

	/*
	** Begin automatic collection of statistics.
	** Parameters:
	**      statistics - list of statistics to collect
	**      dbNames    - list of databases to collect statistics on
	**      frequency  - write frequency
	**      functions  - list of functions to collect statistics for
	**      outputFile - name of the output file
	*/
	public static void _beginAutoCollectionOfStatistics(int[] statistics, String[] dbNames,
														double frequency, int[] functions,
														String outputFile) {
		autostatsbegin(statistics, dbNames, frequency, functions, outputFile);
	}

	/*
	** Stop automatic collection of statistics
	*/
	public static void _endAutoCollectionOfStatistics() {
		autostatsend();
	}

	public Object[][] _getActivityInfo(String dbName, DBLockInfo[] lockInfos, DBTransactionInfo[] transInfos,
									   DBConnectInfo[] connectionInfos) {
		// Unlike its static neighbours, this is an instance method; it returns the grouped lock,
		// transaction and connection data.
		return getactivityinfo(dbName, lockInfos, transInfos, connectionInfos);
	}

	/*
	** Get the values for the specified statistics
	*/
	public static double[] _getStatistics(int[] stats, String dbName, int connectionId) {
		// A null result becomes an empty array, so callers can iterate without a null check.
		double[] stats_res = getstats(stats, dbName, connectionId);
		if (stats_res == null) {
			return new double[0];
        }
        return stats_res;
	}

	/*
	** Turn off collection of statistics
	*/
	public static void _turnOffCollectionOfStatistics(int[] stats, String dbName, int connectionId) {
		// Turning collection off and on goes through the same routine, differing only in the final
		// flag.
		collectstats(stats, dbName, connectionId, false);
	}

	/*
	** Turn on collection of statistics
	*/
	public static void _turnOnCollectionOfStatistics(int[] stats, String dbName, int connectionId) {
		collectstats(stats, dbName, connectionId, true);
	}

	public Handle returnHandleFromLong(long x) {
		// A fresh MHandle bound to this session receives the converted value.
		MHandle newHandle = new MHandle(this);
		return super.convertLongToHandle(x, newHandle);
	}

	public long returnLongFromHandle(Handle x) {
		// This is the inverse of returnHandleFromLong, and the cast limits it to MHandle.
		return super.convertHandleToLong((MHandle) x);
	}

	public Handle newSTHandle(int anInt) { 
		// The three overloads build MHandle from an int, char or boolean respectively.
		return new MHandle(this, anInt);
	}

	public Handle newSTHandle(char aChar) { 
		return new MHandle(this, aChar);
	}

	public Handle newSTHandle(boolean aBool) { 
		return new MHandle(this, aBool);
	}

	/*
	** Policy connections
	*/
    public void _vthrow(int errnum) { s_policy.vthrow(errnum); }
    /**
     * Every throw helper goes through the current policy, so a policy installed with setPolicy
     * changes how errors are raised.
     */
    public void _vthrow(int errnum, int arg1) { s_policy.vthrow(errnum, arg1); }
    public void _vthrow(int errnum, String arg1) { s_policy.vthrow(errnum, arg1); }
    public void _vthrow(int errnum, String arg1, int arg2) { s_policy.vthrow(errnum, arg1, arg2); }
    public void _vthrowv(int errnum, int suberrnum) { s_policy.vthrow(errnum, suberrnum); }
    public void _vthrowBomb() { s_policy.vthrowBomb(); }
    public void _vthrowBomb(String arg1) { s_policy.vthrowBomb(arg1); }

	public MClassHandle defineCppVAssociate(String dbName) {
		MHandle returnedHandle = new MHandle(this);
		// The class handle is always labelled "VAssociate" in the named database.
		return new MClassHandle(definecppVAssociate(dbName, returnedHandle), "VAssociate", dbName);
	}

	/*
	** Hash Code Generation functions
	*/

	public static int hashBoolean(boolean val) {
		// Each hash helper forwards to its matching native* routine; hashElement accepts only
		// MHandle values.
		return nativeHashBoolean(val);
	}

	public static int hashByte(byte val) {
		return nativeHashByte(val);
	}

	public static int hashChar(char val) {
		return nativeHashChar(val);
	}

	public static int hashShort(short val) {
		return nativeHashShort(val);
	}

	public static int hashInt(int val) {
		return nativeHashInt(val);
	}

	public static int hashLong(long val) {
		return nativeHashLong(val);
	}
	
	public static int hashFloat(float val) {
		return nativeHashFloat(val);
	}
	
	public static int hashDouble(double val) {
		return nativeHashDouble(val);
	}
	
	public static int hashElement(Handle val) {
		return nativeHashElement((MHandle) val);
	}
	
	public static int hashLoid(long val) {
		return nativeHashLoid(val);
	}
	
	public static int hashString(String val) {
		return nativeHashString(val);
	}
	
	/*EVENT BASED PROGRAMMING*/
	
	@Override
	public void initen(String db, int options){
		// Event calls forward their arguments unchanged to the inherited o_* routines.
		o_initen(db,options);
	}
	
	@Override
	public EventMessage readevent(String db, int msgLength, int flag){
		return o_readevent(db,msgLength,flag);
	}
	
	public void raiseevent(String db, Object defined, Object raised, int eventType, String raiserInfo){
		Handle handleDefined = null;
		Handle handleRaised = null;
		// On a TransSession, any argument that is not a Handle, null included, is converted with
		// objectToHandle.
		if (((Object)this) instanceof TransSession) {
			if (!(defined instanceof Handle)) {
				TransSession session = (TransSession) this;
				handleDefined = session.objectToHandle(defined);
			} else {
				handleDefined = (Handle)defined;
			}
			if (!(raised instanceof Handle)) {
				TransSession session = (TransSession) this;
				handleRaised = session.objectToHandle(raised);
			} else {
				handleRaised = (Handle)raised;
			}
		} else {
			// Otherwise both arguments are cast directly. A non-Handle object becomes a
			// RuntimeException with a usage message, while null passes the cast unchanged.
			try {
				handleDefined = (Handle) defined;
				handleRaised = (Handle) raised;
			} catch (ClassCastException e) {
				throw new RuntimeException(
						"The second or third argument to raiseEvent() should "
						+ "be either a persistent object or of type com.bralevo.fund.Handle.");
			}
		}
		o_raiseevent(db,handleDefined,handleRaised,eventType,raiserInfo);
	}
	
	@Override
	public String defineevent(String db, String[] loids, long[] events, String vqlstring, Object[] bindings,
			int lock, int flags, String definerInfo){
		return o_defineevent(db,loids,events,vqlstring,bindings,lock,flags,definerInfo);
	}

	@Override
	public void sendeventtodaemon(String db, int eventType, String definerInfo, String raiserInfo){
		o_sendeventtodaemon(db,eventType,definerInfo,raiserInfo);
	}
	
	public String getTransId(){
		// Returns the inherited transaction id unchanged.
		return super.gettransid();
	}
}
