/*
 * Stores Handle objects in a Vector tied to one Session, adding Handle-typed accessors and bulk
 * operations. The constructors and setter that take a session reject null with VException 9601.
 * The group, transaction and set operations all forward this vector to session.hidden(). The typed
 * readers cast each element and throw VException 9614 for anything that is not a Handle, because
 * the inherited Vector methods accept any Object.
 */
package com.bralevo.fund;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 *  A data access policy independent embodiment of a collection of Handle objects.
 *  It can be used to batch-process Object I/O methods of
 *  Session,SessionWithDatabase and SessionWithResultSet classes.
 */
public class HandleVector extends Vector {

    protected Session session;

    private HandleVector() {}

    HandleVector(Session s) {
	if (s == null)
	    throw new VException(9601);
	session = s;
    }

    HandleVector(Session s, Handle[] array) {
	if (s == null)
	    throw new VException(9601);
	session = s;
	// Adopts the caller's array as backing storage without copying, so the size equals the array's
	// full length, including any null slots.
	elementData = array;
	elementCount = array.length;
    }

    void setSession(Session s) {
	if (s == null)
	    throw new VException(9601);
	session = s;
    }

    public final synchronized void copyIntoArray(Handle[] anArray) {
	super.copyInto(anArray);
    }

    public final synchronized void addHandle(Handle h) {
        super.addElement(h);
    }

    public final synchronized void insertHandleAt(Handle h, int index) {
        super.insertElementAt(h, index);
    }

    public final synchronized void removeAllHandles() {
        super.removeAllElements();
    }

    public final synchronized boolean removeHandle(Handle h) {
	return super.removeElement(h);
    }

    public final synchronized void removeHandleAt(int index) {
        super.removeElementAt(index);
    }

    public final synchronized void setHandleAt(Handle h, int index) {
        super.setElementAt(h, index);
    }

    /**
     * This method is not synchronized itself; it relies on Vector.contains, which takes this
     * vector's lock.
     */
    public final boolean containsHandle(Handle h) {
	return super.contains(h);
    }

    public final synchronized Handle handleAt(int index) {
	// elementAt already throws ArrayIndexOutOfBoundsException for a bad index; the instanceof test
	// then rejects a non-Handle element, including null, with VException 9614.
	Object obj = super.elementAt(index);
	if (obj instanceof Handle)
	    return (Handle)obj;
	else
	    throw new com.bralevo.fund.VException(9614);
    }

    public final synchronized Handle firstHandle() {
	// Reads elementData directly, so the empty case must be checked first; lastHandle gets the
	// same NoSuchElementException from Vector.lastElement.
	if (elementCount == 0)
	    throw new NoSuchElementException();
	Object obj = elementData[0];
	if (obj instanceof Handle)
	    return (Handle)obj;
	else
	    throw new com.bralevo.fund.VException(9614);
    }

    public final synchronized Handle lastHandle() {
	Object obj = super.lastElement();
	if (obj instanceof Handle)
	    return (Handle)obj;
	else
	    throw new com.bralevo.fund.VException(9614);
    }

    public final synchronized int indexOfHandle(Handle h) {
	return super.indexOf(h);
    }

    public final synchronized int indexOfHandle(Handle h, int index) {
	return super.indexOf(h, index);
    }

    public final synchronized int lastIndexOfHandle(Handle h) {
	return super.lastIndexOf(h);
    }

    public final synchronized int lastIndexOfHandle(Handle h, int index) {
	return super.lastIndexOf(h, index);
    }

    public final synchronized HandleEnumeration handles() {
	// Passes a fresh array copy rather than the vector, so handles added or removed later are not
	// seen through this enumeration.
	return new GHandleEnumeration(asArray());
    }

    public final synchronized HandleEnumeration asHandleEnumeration() {
	return handles();
    }

    public final synchronized Handle[] asArray() {
	// size() and the copy run under the same lock, so the array length matches the number of
	// elements copied.
	Handle[] hds = new Handle[size()];
	copyIntoArray(hds);
	return hds;
    }

    public final String asString() {
	// Each handle is prefixed by a space: two handles give " h1 h2", and an empty vector gives an
	// empty string. A non-Handle element raises ClassCastException.
	StringBuffer sb = new StringBuffer();
	for (Enumeration e = elements(); e.hasMoreElements();) {
	    Handle h = (Handle)e.nextElement();
	    sb.append(" " + h.toString());
	}
	return new String(sb);
    }

    public void groupReadObjects(String dbname, int option, int lockmode) {
	session.hidden()._groupReadObjects(this, dbname, option, lockmode);
    }

    public void groupWriteObjects(int option) {
	session.hidden()._groupWriteObjects(this, "", option);
    }

    public void groupWriteClustered(String dbname, Handle parent_object, int options) {
	session.hidden()._groupWriteClustered(dbname, parent_object, this, options);
    }

    public void groupWriteIsolated(String dbname, int options) {
	session.hidden()._groupWriteIsolated(dbname, this, options);
    }

    public void groupDeleteObjects(String dbname) {
	session.hidden()._groupDeleteObjects(this, dbname);
    }

    public void migrateObjects(String sourcedb, String targetdb) {
	session.hidden()._migrateObjects(this, sourcedb, targetdb);
    }
    
    public void copyObjects(String sourcedb, String targetdb) {
	session.hidden()._copyObjects(this, sourcedb, targetdb);
    }

    public void releaseObjects(int option) {
	session.hidden()._releaseObjects(this, option);
    }

    public void zapObjects() {
	session.hidden()._zapObjects(this);
    }

    public void setObjectsDatabase(String dbName) {
	session.hidden()._setObjectsDatabase(this, dbName);
    }

    public HandleVector getClosure(String dbName, int levels, boolean toPin, int lockmode) {
	return session.hidden()._getClosure(this, dbName, levels, toPin, lockmode);
    }

    public void refreshObjects(String dbname, int lockmode) {
	session.hidden()._refreshObjects(this, dbname, lockmode);
    }

    public void checkTimestamps() {
	session.hidden()._checkTimestamps(this);
    }

    public void downgradeLocksTo(int lockmode) {
	session.hidden()._downgradeLocksTo(this, lockmode);
    }

    public void commitAndRetain() {
	session.hidden().commitAndRetain(this);
    }

    public void checkpointCommit() {
	session.hidden().checkpointCommit(this);
    }

    public void rollbackAndRetain() {
	session.hidden().rollbackAndRetain(this);
    }

    // Session protocols with HandleVector arguments

    public HandleVector concatWith(HandleVector v) {
	// Both operands go to the session in order, with this vector first.
	return session.hidden()._concatVstr(this, v);
    }

    public HandleVector diffWith(HandleVector v) {
	return session.hidden()._diffVstr(this, v);
    }

    public HandleVector intersectWith(HandleVector v) {
	return session.hidden()._intersectVstr(this, v);
    }

    public HandleVector unionWith(HandleVector v) {
	return session.hidden()._unionVstr(this, v);
    }

}
