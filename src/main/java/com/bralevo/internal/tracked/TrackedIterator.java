package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Iterator;

/**
 * Tracked Iterator. This class wrapps another Iterator and delegates all operations to the underlying
 * <code>Iterator</code>. If there is a method that may change the state of
 * the Iterator (the remove() method), the link to the <code>owner</code>
 * is followed to mark it as dirty.
 */
public class TrackedIterator implements Iterator {
	
	Iterator itr;
	protected Jod owner;

	public TrackedIterator(Iterator it, Jod o) {
		itr = it;
		owner = o;
	}

	public boolean hasNext() {
		return itr.hasNext();
	}

	/**
	 * Each element is passed to checkIfJodIsHollowDeleted before it reaches the caller.
	 */
	public Object next() {
		Object obj = itr.next();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	/**
	 * The owner is marked dirty before the delegate removes, so it stays flagged even if remove
	 * throws IllegalStateException.
	 */
	public void remove() {
		makeDirty();
		itr.remove();
	}
	
	private synchronized void makeDirty() {
		owner._vj_dirty();
	}

}
