package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.ListIterator;

/**
 * Tracked ListIterator. This class wrapps another ListIterator and delegates all operations to
 * the underlying <code>ListIterator</code>. The methods that change the list (remove, set and
 * add) follow the link to the <code>owner</code> to mark it as dirty.
 */
public class TrackedListIterator extends TrackedIterator implements ListIterator {

	public TrackedListIterator(ListIterator it, Jod o) {
		super(it, o);
	}

	public boolean hasPrevious() {
		return ((ListIterator) itr).hasPrevious();
	}

	/**
	 * Each element is passed to checkIfJodIsHollowDeleted before it reaches the caller.
	 */
	public Object previous() {
		// The element is already consumed from the underlying iterator when the check runs.
		Object obj = ((ListIterator) itr).previous();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public int nextIndex() {
		return ((ListIterator) itr).nextIndex();
	}

	public int previousIndex() {
		return ((ListIterator) itr).previousIndex();
	}

	public void set(Object o) {
		// The owner is marked dirty before the change, so it stays dirty even if the underlying
		// set or add throws.
		owner._vj_dirty();
		((ListIterator) itr).set(o);
	}

	public void add(Object o) {
		owner._vj_dirty();
		((ListIterator) itr).add(o);
	}

}
