package com.bralevo.odmg3;

import com.bralevo.fund.Handle;
import com.bralevo.internal.tracked.TrackedList;
import com.bralevo.internal.tracked.TrackedListIterator;
import com.bralevo.odmg.QueryInvalidException;
import com.bralevo.trans.TransSession;
import com.bralevo.trans.VEnumeration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
* A ListOfObject is a collection of type DList whose elements are not
* primitives. Its internal collection must be a java.util.List.
*/

public class ListOfObject extends VCollection implements DList {
	public ListOfObject()	{
		this(ArrayList.class);
	}

	/**
	 * Fails when typeOfList does not produce a java.util.List. Every list operation below casts
	 * the internal collection to List.
	 */
	public ListOfObject(Class typeOfList) {
		super(typeOfList, null);
		if (!(internalCollection instanceof List)) {
			throw new RuntimeException();
		}
	}

	/**
	 * The copy is always backed by an ArrayList, whatever list type the source uses.
	 */
	public ListOfObject(Collection c) {
		super(ArrayList.class, c);
	}

	/**
	 * typeOfList is not checked here, unlike the single-argument constructor.
	 */
	public ListOfObject(Class typeOfList , DCollection c) {
		super(typeOfList, c);
	}

	//JOD - boilerplate constructors
	public ListOfObject(Handle h) {
		super(h);
	}
	public Object clone() {
		return new ListOfObject(this);
	}

	/**
	 * Reading does not mark the object dirty. The element is checked in case it is a hollow,
	 * deleted object.
	 */
	public synchronized Object get(int index) {
		List list = (List) get_internalCollection();
		Object returnValue = list.get(index);
		TransSession.checkIfJodIsHollowDeleted(returnValue);
		return returnValue;
	}
	/**
	 * Marks the object dirty before the change so the update is saved.
	 */
	public synchronized Object set(int index, Object element) {
		if ( !_vj_isDirty ) {
			_vj_dirty();
		}
    	List list = (List) get_internalCollection();	//JOD - transient free
		Object returnValue = list.set(index, element);
		TransSession.checkIfJodIsHollowDeleted(returnValue);
    	return returnValue;
	}

	/**
	 * Returns -1 if the object is not found.
	 */
	public synchronized int indexOf(Object element) {
    	List list = (List) get_internalCollection();	//JOD - transient free
		return list.indexOf(element);
	}
	public synchronized int lastIndexOf(Object element) {
    	List list = (List) get_internalCollection();	//JOD - transient free
		return list.lastIndexOf(element);
	}
	/**
	 * The view is wrapped in a TrackedList, so writes through it are tracked against this list.
	 */
	public synchronized List subList(int fromIndex, int toIndex) {
    	List list = (List) get_internalCollection();	//JOD - transient free
		return new TrackedList(list.subList(fromIndex, toIndex),this, true);
	}
	/**
	 * _NBR_: Iterator gets its data directly from internalCollection, which
	 * must be a List to support nextIndex() and previousIndex(); it is wrapped
	 * in a TrackedListIterator.
	 */
	public synchronized ListIterator listIterator() {
    	List list = (List) get_internalCollection();	//JOD - transient free
		return new TrackedListIterator(list.listIterator(), this);
	}
	public synchronized ListIterator listIterator(int index) {
    	List list = (List) get_internalCollection();	//JOD - transient free
		return new TrackedListIterator(list.listIterator(index), this);
	}
	public synchronized void add(int index, Object element)	 {
		if ( !_vj_isDirty ) {
			_vj_dirty();
		}
    	List list = (List) get_internalCollection();	//JOD - transient free
    	list.add(index, element);
    }
	public synchronized boolean addAll(int index, Collection c) {
		if ( !_vj_isDirty ) {
			_vj_dirty();
		}
    	List list = (List) get_internalCollection();	//JOD - transient free
		return list.addAll(index, c);

	}
	public synchronized Object remove(int index) {
		if ( !_vj_isDirty ) {
			_vj_dirty();
		}
    	List list = (List) get_internalCollection();	//JOD - transient free
    	Object obj = list.remove(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
    	return obj;
	}

	/**
	 * The result is a new ArrayList-backed list; changing it does not affect this list.
	 */
	public DCollection query(String predicate, Object[] values) {
		VEnumeration vEnum = internalQuery(predicate, values);
		ListOfObject a = new ListOfObject(ArrayList.class);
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
	 * Returns null when nothing matches.
	 */
	public Iterator select(String predicate, Object[] values) throws QueryInvalidException {
		ListOfObject a = (ListOfObject) query(predicate, values);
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

	/**
	 * Locks other while copying it, so it cannot change during addAll. The new list is always
	 * backed by an ArrayList.
	 */
	public DList concat(DList other) {
		ListOfObject newList = new ListOfObject(this);
		synchronized (other) {
			newList.addAll(other);
		}
		return newList;
	}




	// Custom readObject and writeObject to make VC_Pickler
	// aware of ArrayList
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// Expects the ArrayList that writeObject wrote.
		putfield_internalCollection((ArrayList) s.readObject());
    }

    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		// A backing list that is not an ArrayList is written as an ArrayList copy.
		Collection internal = get_internalCollection();
		s.writeObject(internal instanceof ArrayList ? (ArrayList) internal : new ArrayList(internal));
    }


	private static final long serialVersionUID = 3757292002547947224L;
	//JOD - pickling functions
	public void _vj_pickle_com_bralevo_odmg3_ListOfObject( ListOfObject_Pickler_Vj  pickler
			, Handle h) {
		super._vj_pickle_com_bralevo_odmg3_VCollection(pickler, h);
	}
	public void _vj_unpickle_com_bralevo_odmg3_ListOfObject( ListOfObject_Pickler_Vj pickler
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
