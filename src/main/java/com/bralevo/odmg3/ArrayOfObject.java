/*
 * Provides a persistent array collection on top of ListOfObject, always built here over an
 * ArrayList. resize marks the object dirty and can only grow the backing list's capacity, never
 * its size. The query methods run the inherited internalQuery and copy each match into a new
 * ArrayOfObject, which select and the element lookups build on. Serialization writes the backing
 * ArrayList directly, and pickling delegates to the VCollection routines.
 */
package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.odmg.QueryInvalidException;
import com.bralevo.trans.VEnumeration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
* An ArrayOfObject is a collection of type DArray whose elements are not
* primitives. It is a ListOfObject backed by a java.util.ArrayList.
*/

public class ArrayOfObject extends ListOfObject implements DArray {
	public ArrayOfObject() {
		super(ArrayList.class);
	}

	public ArrayOfObject(Collection c) {
		super(c);
	}
	
	//JOD - boilerplate constructors
	public ArrayOfObject(Handle h) {
		super(h);
	}
	public Object clone() {
		return new ArrayOfObject(this);
	}

	/**
	 * The object is marked dirty before the length check, so even a call that changes nothing
	 * leaves it dirty. With 5 elements, resize(3) returns with the list unchanged, since it never
	 * shrinks. resize(10) only calls ensureCapacity(10), and size() stays 5.
	 */
	public synchronized void resize(int length) {
		//See java.util.ArrayList.ensureCapacity(...)
		if ( !_vj_isDirty ) {
			_vj_dirty();
		}
    	ArrayList list = (ArrayList) get_internalCollection();	//JOD - transient free
		if (length <= list.size())
			return;
		list.ensureCapacity(length);
	}


	/**
	 * The result is a new, separate ArrayOfObject holding the matches in the order the enumeration
	 * yields them. Passing null values is how the one-argument overload runs a predicate with no
	 * bound values.
	 */
	public DCollection query(String predicate, Object[] values) {
		VEnumeration vEnum = internalQuery(predicate, values);
		ArrayOfObject a = new ArrayOfObject();
		while (vEnum.hasMoreElements()) {
			Object vj = vEnum.nextElement();
			a.add(vj);
		}
		return a;
	}
	public DCollection query(String predicate) {
		return query(predicate, null);
	}

	/**
	 * The cast holds because query always builds an ArrayOfObject. When nothing matches, this
	 * returns null rather than an empty iterator, so callers must check for null.
	 */
	public Iterator select(String predicate, Object[] values) throws QueryInvalidException {
		ArrayOfObject a = (ArrayOfObject) query(predicate, values);
		if (a.size() > 0) {
			return a.iterator();
		}
		return null;
	}
	public Iterator select(String predicate) throws QueryInvalidException {
		return select(predicate, null);
	}

	public boolean existsElement(String predicate) throws QueryInvalidException {
		return existsElement(predicate, null);
	}

	public boolean existsElement(String predicate, Object[] values) throws QueryInvalidException {
		return internalGetElement(predicate, values) != null;
	}

	public Object selectElement(String predicate) throws QueryInvalidException {
		return selectElement(predicate, null);
	}

	public Object selectElement(String predicate, Object[] values) throws QueryInvalidException {
		return internalGetElement(predicate, values);
	}

    // Override ListOfObject's readObject and writeObject to make VC_Pickler
	// aware of ArrayList
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Expects the ArrayList that writeObject wrote; any other object in the stream fails the
		// cast with ClassCastException.
		putfield_internalCollection((ArrayList) s.readObject());
    }
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		// Casts the backing collection to ArrayList, so this fails with ClassCastException if it
		// is any other type.
		s.writeObject((ArrayList) get_internalCollection());
    }





	public static final long serialVersionUID = -4185421095495215267L;
	//JOD - pickling functions
	public void _vj_pickle_com_bralevo_odmg3_ArrayOfObject( ArrayOfObject_Pickler_Vj  pickler
			, Handle h) {
		super._vj_pickle_com_bralevo_odmg3_VCollection(pickler, h);
	}
	public void _vj_unpickle_com_bralevo_odmg3_ArrayOfObject( ArrayOfObject_Pickler_Vj pickler
			, Handle h) {
		super._vj_unpickle_com_bralevo_odmg3_VCollection(pickler, h);
	}
	public static boolean _vj_has_writeObject() {
		return true;
	}
	public static boolean _vj_has_serialVersionUID() {
		return true;
	}
}
