/*
 * Provides a persistent bag (an unordered collection that allows duplicates) backed by an
 * ArrayList. occurrences scans only the stretch between an element's first and last match. union,
 * difference and intersection each copy this bag into a new BagOfObject and apply addAll,
 * removeAll or retainAll to the copy, so neither operand changes. Queries copy the matches from
 * internalQuery into a new bag, and serialization and pickling work as they do for the other
 * collections here.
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
* A BagOfObject is a collection of type DBag whose elements are not
* primitives. It is backed by a java.util.ArrayList.
*/

public class BagOfObject extends VCollection implements DBag {

	public BagOfObject() {
		super(ArrayList.class, null);
	}

	public BagOfObject(Collection c) {
		super(ArrayList.class, c);
	}

	//JOD - boilerplate constructors
	public BagOfObject(Handle h) {
		super(h);
	}

	public Object clone() {
		return new BagOfObject(this);
	}

	/**
	 * The range scan starts at indexOf and ends at lastIndexOf, which match by equals(), and the
	 * count uses equals() too. Equal but distinct objects are counted: for [a, a', a] with a.equals(a'),
	 * occurrences(a) is 3.
	 */
	public synchronized int occurrences(Object element) {
    	ArrayList list = (ArrayList) get_internalCollection();	//JOD - transient free
		int first = list.indexOf(element);
		// An absent element returns 0 before any scan. A null element works too, since
		// indexOf(null) finds the first null and the loop then compares with == instead of equals.
		if (first < 0)
			return 0;
		int last = list.lastIndexOf(element);
		int count = 0;
		// Only indices from first to last are checked, because no match can lie outside them. For
		// [b, a, c, a], occurrences(a) has first 1 and last 3, checks c at index 2 and skips it,
		// and returns 2.
		for (int iteration = first; iteration <= last; iteration++) {
			if (element == null ? list.get(iteration) == null : element.equals(list.get(iteration)))
				count++;
		}
		return count;
	}

	/**
	 * synchronized locks only this bag, not b, while the copy is taken. The copy keeps all of this
	 * bag's elements, and addAll then adds b's, so duplicates shared by both operands are kept.
	 */
	public synchronized DBag union(DBag b) {
		BagOfObject returnValue = new BagOfObject(this);
		returnValue.addAll(b);
		return returnValue;
	}
	public synchronized DBag difference(DBag b) {
		BagOfObject returnValue = new BagOfObject(this);
		returnValue.removeAll(b);
		return returnValue;
	}
	public synchronized DBag intersection(DBag b) {
		BagOfObject returnValue = new BagOfObject(this);
		returnValue.retainAll(b);
		return returnValue;
	}

	public boolean existsElement(String predicate) throws QueryInvalidException {
		return existsElement(predicate, null);
	}

	public boolean existsElement(String predicate, Object[] values) throws QueryInvalidException {
		return internalGetElement(predicate, values) != null;
	}

	public DCollection query(String predicate, Object[] values) {
		VEnumeration vEnum = internalQuery(predicate, values);
		BagOfObject a = new BagOfObject();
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
	 * The cast holds because query always builds a BagOfObject. An empty result gives null, not an
	 * empty iterator.
	 */
	public Iterator select(String predicate, Object[] values) throws QueryInvalidException {
		BagOfObject a = (BagOfObject) query(predicate, values);
		if (a.size() > 0) {
			return a.iterator();
		}
		return null;
	}
	public Iterator select(String predicate) throws QueryInvalidException {
		return select(predicate, null);
	}

	public Object selectElement(String predicate) throws QueryInvalidException {
		return selectElement(predicate, null);
	}

	public Object selectElement(String predicate, Object[] values) throws QueryInvalidException {
		return internalGetElement(predicate, values);
	}

	/**
	 * Expects the ArrayList that writeObject wrote; any other object in the stream fails the cast.
	 */
	private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		putfield_internalCollection((ArrayList) s.readObject());
    }
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
		s.writeObject((ArrayList) get_internalCollection());
    }





	private static final long serialVersionUID = -315056358334297790L;
	//JOD - pickling functions
	public void _vj_pickle_com_bralevo_odmg3_BagOfObject( BagOfObject_Pickler_Vj  pickler
			, Handle h) {
		super._vj_pickle_com_bralevo_odmg3_VCollection(pickler, h);
	}
	public void _vj_unpickle_com_bralevo_odmg3_BagOfObject( BagOfObject_Pickler_Vj pickler
			, Handle h) {
		super._vj_unpickle_com_bralevo_odmg3_VCollection(pickler, h);
	}
	/**
	 * Returns true, which matches the custom writeObject this class defines.
	 */
	public static boolean _vj_has_writeObject() {
		return true;
	}
	public static boolean _vj_has_serialVersionUID() {
		return true;
	}
	//JOD - transient boilerplate
	transient Class typeOfList = ArrayList.class;
	public static int _vj_flags_com_bralevo_odmg3_BagOfObject_typeOfList() {
		return 128;
	}

	public void _vj_invalidate() {
		super._vj_invalidate();
	}
	public void _vj_update_fully() {
		super._vj_update_fully();
	}

}
