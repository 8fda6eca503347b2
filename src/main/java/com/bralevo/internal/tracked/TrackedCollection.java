/*
 * Wraps any Collection for its owning Jod. Mutators call makeDirty() and then forward, reads
 * forward directly, iterators are wrapped with the owner, and toArray results are checked element
 * by element. The fields and makeDirty are protected, so subclasses can reuse them.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public class TrackedCollection implements Serializable, Collection, TrackableCollection {
	/**
	 * Transient, so only the delegate is written when this wrapper is serialized.
	 */
	protected final transient Jod owner;
	protected Collection collection;

    private static final long serialVersionUID = -6125630192514280650L;

    public TrackedCollection(Collection c, Jod owner) {
        this(c, owner, false);
    }
    /**
     * With sub true the dangling-reference pass is skipped; otherwise that pass can dirty the
     * owner before construction finishes.
     */
    public TrackedCollection(Collection c, Jod owner, boolean sub) {
        if (!sub) {
            TrackableCollections.filterDanglingReferences(c,owner);
        }
        collection = c;
		this.owner = owner;
	}
    /**
     * Equality and hash code are the delegate's, so this wrapper compares like the collection it
     * wraps.
     */
    public boolean equals(Object o) {
		return collection.equals(o);
	}

	public int hashCode() {
		return collection.hashCode();
	}

    public boolean add(Object e) {
		makeDirty();
		return collection.add(e);
	}

	public boolean addAll(Collection c) {
		makeDirty();
		return collection.addAll(c);
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	public boolean contains(Object o) {
		return collection.contains(o);
	}

	public boolean containsAll(Collection c) {
		return collection.containsAll(c);
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public Iterator iterator() {
		return new TrackedIterator(collection.iterator(), owner);
	}

	/**
	 * Dirties the owner even when o is absent and nothing is removed.
	 */
	public boolean remove(Object o) {
		makeDirty();
		return collection.remove(o);
	}

	public boolean removeAll(Collection c) {
		makeDirty();
		return collection.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		makeDirty();
		return collection.retainAll(c);
	}

	public int size() {
		return collection.size();
	}

	public Object[] toArray() {
		Object[] array = collection.toArray();
		for(int i = 0; i < array.length; i++) {
			TransSession.checkIfJodIsHollowDeleted(array[i]);
		}
		return array;
	}

	public Object[] toArray(Object[] a) {
		Object[] array = collection.toArray(a);
		for(int i = 0; i < array.length; i++) {
			TransSession.checkIfJodIsHollowDeleted(array[i]);
		}
		return array;
	}

	public String toString() {
		return collection.toString();
	}
	
	public Object getDelegate() {
		return collection;
	}

    protected synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
