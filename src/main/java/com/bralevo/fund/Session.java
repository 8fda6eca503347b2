/*
 * Main client session interface. It builds handles and handle vectors, creates typed attribute
 * accessors by attribute name, looks up classes, and manages lock modes and the active Policy. It
 * also commits, checkpoints or rolls back. hidden() exposes the package-level SessionHidden
 * operations. The underscore methods match MSessionVar's logging helpers and Policy's vthrow
 * overloads. Database-scoped operations come through SessionWithDatabase.
 */
package com.bralevo.fund;

public interface Session extends SessionWithDatabase
{
    /**
     * Handles can be built empty or from a string, a byte array or a long. Vectors can be built
     * from nothing, an array or an enumeration.
     */
    public Handle  emptyHandle( );
    public Handle  newHandle ( String str );
    public Handle  newHandle ( byte[] bytes );
    public Handle  newHandle ( long l );
    public HandleVector newHandleVector( );
    public HandleVector newHandleVector( Handle[] sortedVec );
    public HandleVector newHandleVector( HandleEnumeration h );

    /**
     * Each numeric, boolean or handle type gets scalar, array and list accessors; strings instead
     * have a list, a plain and an 8-bit form.
     */
    public AttrBoolean newAttrBoolean( String attrName );
    public AttrBooleanArray newAttrBooleanArray( String attrName );
    public AttrBooleanList newAttrBooleanList( String attrName );
        
    public AttrByte newAttrByte( String attrName );
    public AttrByteArray newAttrByteArray( String attrName );
    public AttrByteList newAttrByteList( String attrName );

    public AttrDouble newAttrDouble( String attrName );
    public AttrDoubleArray newAttrDoubleArray( String attrName );
    public AttrDoubleList newAttrDoubleList( String attrName );
        
    public AttrFloat newAttrFloat( String attrName );
    public AttrFloatArray newAttrFloatArray( String attrName );
    public AttrFloatList newAttrFloatList( String attrName );

    public AttrHandle newAttrHandle( String attrName );
    public AttrHandleArray newAttrHandleArray( String attrName );
    public AttrHandleList newAttrHandleList( String attrName );

    public AttrInt newAttrInt( String attrName );
    public AttrIntArray newAttrIntArray( String attrName );
    public AttrIntList newAttrIntList( String attrName );

    public AttrLong newAttrLong( String attrName );
    public AttrLongArray newAttrLongArray( String attrName );
    public AttrLongList newAttrLongList( String attrName );

    public AttrShort newAttrShort( String attrName );
    public AttrShortArray newAttrShortArray( String attrName );
    public AttrShortList newAttrShortList( String attrName );

    public AttrStringList newAttrStringList( String attrName );

    public AttrString newAttrString( String attrName );
    public AttrString8Bit newAttrString8Bit( String attrName );

    public AttrBuilder newAttrBuilder( Attr attr );
    public SuperBuilder newSuperBuilder( String className );

    // Class Methods:
    public ClassHandle locateClass( String className );
    
    /**
     * defaultLockMode is overloaded as getter and setter.
     */
    public int defaultLockMode();
    public void defaultLockMode( int lockmode );
    public int lockOfClassObject( int clslockmode );

    /**
     * Three overloads build a handle from an int index, a char or a boolean.
     */
    public Handle newSTHandle( int idx );
    public Handle newSTHandle( char binroot );
    public Handle newSTHandle( boolean binval );

    /**
     * setPolicy both takes and returns a Policy.
     */
    public Policy policy();
    public Policy setPolicy(Policy new_pol);

    public void setAttributeOrder( int order );
    public int getAttributeOrder();

    public void commitAndRetain();
    public void checkpointCommit();
    public void rollbackAndRetain();

    /**
     * Returns the package-private SessionHidden interface.
     */
    public SessionHidden hidden();
    
    public void _debug( String message );
    public void _note( String message );
    public void _warn( String message );
    public void _error( String message );
    public void _panic( String message );

    /**
     * MSessionVar's _debug methods compare message levels against _getVerbosity.
     */
    public int  _getVerbosity();
    public int  _putVerbosity( int verbosity );

    /**
     * Same error-raising overloads as Policy.vthrow, under underscore names.
     */
    public void _vthrow(int errno);
    public void _vthrow(int errno,int val);
    public void _vthrow(int errno,String str);
    public void _vthrow(int errno,String msg,int val);
    public void _vthrowv(int errno,int val);
    public void _vthrowBomb();
    public void _vthrowBomb(String msg);
}
