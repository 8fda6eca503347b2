/*
 * Package-level operations reached through Session.hidden(). They cover class schema changes,
 * per-object state queries and locking, selection with cursors, and group reads, writes and moves
 * over HandleVectors. There are also set operations on vectors and per-database storage queries.
 * Unlike SessionWithDatabase, most schema calls take the database name explicitly as their first
 * argument.
 */
package com.bralevo.fund;

import java.util.Properties;

interface SessionHidden {
    /**
     * MSessionVar's same-named method casts cap to NewSessionCapability, so other Capability types
     * fail there.
     */
    public void _pseudoConstructor( Properties props,  Capability cap );

    // Class Methods:
    public ClassHandle _locateClass( String dbName,  String className );
    public void _dropClass( String dbName,  String className );
    public ClassHandle _defineClass( String dbName,  String className,  SuperBuilder[] supersBuilder, AttrBuilder[] attrsBuilder, MethBuilder[] methsBuilder );


    /**
     * The one schema call whose database name is not first; it also takes a source system name and
     * a replaceProtocol code.
     */
    public void _synchronizeClass( String sourceSystemName, String className, String dbName, int replaceProtocol );


    public void _renameClass( String dbName,  String className,  String newName );

    public void _renameAttr( String dbName,  String className,  String attrName,  String newName );

    /** idx: index to insert before **/
    public void _insertAttrsAt( String dbName,  String className,  AttrBuilder[] attrsBulder, int idx );
    /**
     * Single-builder counterpart of _insertAttrsAt, with no position argument.
     */
    public void _appendAttr( String dbName,  String className,  AttrBuilder attrBuilder );

    public void _dropAttr( String dbName,  String className,  String attrName );

    public void _createIndex( String dbName,  String className,  String attrName, int type );
    public void _deleteIndex( String dbName,  String className,  String attrName, int type );

    // Object Methods:

    public boolean _isClassObject( Handle obj );
    public boolean _isInstanceOf( Handle obj, String className, boolean exact );
    public String _classNameOf( Handle obj );
    public ClassHandle _classObjectOf( Handle obj );

    /**
     * Makes an instance from a ClassHandle, while _dropInstances works by database and class name.
     */
    public Handle _makeObject( ClassHandle cls );
    public void _dropInstances( String dbName,  String className );
    public void _deleteObject( Handle object );
    public void _locateObject( Handle object,  int lockmode );
    public int _hashKey( Handle object );
    public boolean _isEqObject( Handle first, Handle second );
    public int _compareObject( Handle first, Handle second );
    public void _releaseObject( Handle therecord );
    public void _zapObjects( HandleVector objs );

    public void _unpinObject( Handle object );
    public void _refreshObject( Handle object, int newlockmode );
    /**
     * Single-object lock changes; _downgradeLocksTo below does the same for a whole vector.
     */
    public void _upgradeLockTo( Handle object, int level, int downgrade);
    public void _downgradeLockTo( Handle object, int  level );

    /**
     * dbName_RETURNED is an array, so a database name can be passed back through it alongside the
     * String result.
     */
    public String _findRemoteObject( Handle object,  String[] dbName_RETURNED );


    public boolean _isCached( Handle obj );
    public boolean _isDeleted( Handle obj );
    public boolean _isDirty( Handle obj );
    public boolean _isNew( Handle obj );
    public boolean _isSchema( Handle obj );
    public boolean _isPinned( Handle obj );
    public boolean _isSystem( ClassHandle cls );

    public void _markModified( Handle obj );
    public void _unmarkModified( Handle obj );

    /**
     * pathSelect returns an array of handles, while _cursorSelect with the same arguments returns
     * a GCursor. The cursor methods below take an int cursor id, and fetching also takes a count
     * of ids.
     */
    public Handle[] pathSelect ( String className, String dbName, int selectLevels, int selectOptions, int thisClassLockmode, int instanceLockmode, Predicate pred );
    public GCursor _cursorSelect ( String className, String dbName, int selectLevels, int selectOptions, int thisClassLockmode, int instanceLockmode, Predicate pred );

    public HandleVector _fetchCursor( int cursorID, int nIDs );    
    public void _releaseCursor( int cursorID );    
    
    /**
     * Group operations take a HandleVector plus a class name, lock mode or depth. The clustered
     * and isolated forms are write variants keyed by a cluster object or by class.
     */
    public void _groupReadObjects( HandleVector hvec, String cls, int instlock, int depth );

    public void _groupWriteObjects( HandleVector hvec,  String className,  int depth );
    public void _groupWriteClustered( String dbName,  Handle clusterObj,  HandleVector hvec,  int validval );
    public void _groupWriteIsolated( String className, HandleVector hvec, int depth );
    public void _groupDeleteObjects( HandleVector hvec, String className );

    public void _migrateObjects( HandleVector hvec, String systemName, String dbName );
    public void _copyObjects( HandleVector hvec, String systemName, String dbName );

    public void _releaseObjects( HandleVector hvec, int lockmode );
    public void _setObjectsDatabase( HandleVector hvec, String dbName );

    public HandleVector _getClosure( HandleVector hvec, String className, int depth, boolean prev, int instlock );

    public void _refreshObjects(HandleVector hvec, String cls, int instlock );

    public void _xactWithVstr( HandleVector hvec,  int xactkind );

    public void _checkTimestamps( HandleVector hvec );
    public void _downgradeLocksTo( HandleVector hvec, int lockval );
    /**
     * HandleVector overloads of Session's commitAndRetain, checkpointCommit and rollbackAndRetain.
     */
    public void commitAndRetain( HandleVector hvec );
    public void checkpointCommit( HandleVector hvec );
    public void rollbackAndRetain( HandleVector hvec );


    /**
     * Each combines two HandleVectors and returns a HandleVector.
     */
    public HandleVector _concatVstr( HandleVector first, HandleVector second );
    public HandleVector _diffVstr( HandleVector first, HandleVector second );
    public HandleVector _intersectVstr( HandleVector first, HandleVector second );
    public HandleVector _unionVstr( HandleVector first, HandleVector second );

    public void _cluster( String dbName, String[] cls );

    // true if the db is journalled
    public boolean _isLoggingOn( String dbName);

    // free disk space in KB
    public int _diskFreeKb( String dbName );

    /**
     * Same parameters as SessionWithDatabase.partitionDb; each PartitionInfo entry holds one
     * volume.
     */
    public void _partitionDb( String dbName, String ppName, int attrUID, int szLimitInMegs, PartitionInfo[] ptns );
}
