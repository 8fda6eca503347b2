/*
 * Wraps a LinkedHashSet owned by a Jod and reports each change to that owner. Mutators call
 * makeDirty, and so owner._vj_dirty(), before forwarding to the delegate; queries forward
 * directly. Iteration goes through a TrackedIterator bound to the same owner, and both toArray
 * forms check every slot of the result with TransSession.checkIfJodIsHollowDeleted.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Spliterator;

/**
 * This class is a tracked version of java.util.LinkedHashSet
 *
 */
public class TrackedLinkedHashSet extends LinkedHashSet implements TrackableCollection {
	
	/**
	 * the owner of this instance. The owner is notified when anything in this instance changes.
	 */
	private final Jod owner;
	
	/** 
	 * the underlying collection. Notifictions about changes are forwarded to the owner. Read
	 * only operations are delegated to the underlying collection.
	 */
	private LinkedHashSet collection;
	
	private static final long serialVersionUID = -7382491315512653301L;
	
	public TrackedLinkedHashSet(LinkedHashSet c, Jod owner) {
		this(c, owner, false);
	}
	
	/**
	 * Only a false sub runs TrackableCollections.filterDanglingReferences on the given set before
	 * it is stored.
	 */
	public TrackedLinkedHashSet(LinkedHashSet c, Jod owner, boolean sub) {
		if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
		this.collection = c;
		this.owner = owner;
	}
	
	
	public boolean containsAll(Collection coll) {
		return collection.containsAll(coll);
	}

	public Iterator iterator() {
		return new TrackedIterator(collection.iterator(), owner);
	}

	public int size() {
		return collection.size();
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public boolean contains(Object o) {
		return collection.contains(o);
	}

	public Object[] toArray() {
		Object[] array = collection.toArray();			
		for (int i = 0; i < array.length; i++) TransSession.checkIfJodIsHollowDeleted(array[i]);
		return array;
	}

	/**
	 * The loop covers the whole returned array, not just size() slots: with a caller array of
	 * length 5 and 2 elements, slots 0 and 1 hold elements, slot 2 is set to null, and slots 3 and
	 * 4 keep whatever the caller put there, yet all five are checked.
	 */
	public Object[] toArray(Object[] a) {		
		Object[] array = collection.toArray(a);	
		for (int i = 0; i < array.length; i++) TransSession.checkIfJodIsHollowDeleted(array[i]);
		return array;		
	}

	public boolean add(Object o) {
		makeDirty();
		return collection.add(o);
	}

	public boolean remove(Object o) {
		makeDirty();
		return collection.remove(o);
	}

	public boolean addAll(Collection coll) {
		makeDirty();
		return collection.addAll(coll);
	}

	public boolean retainAll(Collection coll) {
		makeDirty();
		return collection.retainAll(coll);
	}

	public boolean removeAll(Collection coll) {
		makeDirty();
		return collection.removeAll(coll);
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	public Object clone() {
		return collection.clone();
	}
	
	public boolean equals(Object o) {
		return collection.equals(o);
	}
	
	public int hashCode() {
		return collection.hashCode();
	}

	/**
	 * The spliterator is the delegate's own, so elements reached through it are not checked.
	 */
	public Spliterator spliterator() {
		return collection.spliterator();
	}

	public Object getDelegate() {
		return collection;
	}
	
	private synchronized void makeDirty() {
		owner._vj_dirty();
	}

    public String toString() {
        return collection.toString();
    }	
}
