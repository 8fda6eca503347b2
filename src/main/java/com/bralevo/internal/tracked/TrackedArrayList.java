/*
 * Wraps an ArrayList for the Jod that owns it and forwards each List call to that delegate. Calls
 * that can change the list, or its capacity, notify the owner through _vj_dirty() before
 * forwarding, while reads go straight through. Elements handed back by get, remove(int), set and
 * toArray are passed to TransSession.checkIfJodIsHollowDeleted. Iterators and sub-lists come back
 * wrapped with the same owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class TrackedArrayList extends ArrayList implements TrackableCollection {
	private final Jod owner;
	/**
	 * All overridden methods read and write this delegate, not the inherited ArrayList storage.
	 */
	private ArrayList collection;

    private static final long serialVersionUID = -823427124652443568L;

    public TrackedArrayList(ArrayList c, Jod owner) {
        this(c, owner, false);
    }

    /**
     * With sub false, dangling Jods are removed from c before it is wrapped, and that pass can
     * already call _vj_dirty() on the owner; sub true skips it.
     */
    public TrackedArrayList(ArrayList c, Jod owner, boolean sub) {
        if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
		collection = c;
		this.owner = owner;
	}
	
	public boolean add(Object o) {
		// The owner is notified before the delegate changes, so it is notified even when the call
		// then throws or changes nothing, such as addAll with an empty collection.
		makeDirty();
		return collection.add(o);
	}

	public void add(int index, Object element) {
		makeDirty();
		collection.add(index, element);
	}

	public boolean addAll(Collection c) {
		makeDirty();
		return collection.addAll(c);
	}

	public boolean addAll(int index, Collection c) {
		makeDirty();
		return collection.addAll(index, c);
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

	public Object get(int index) {
		// An out-of-range index throws from the delegate before any check runs.
		Object obj = collection.get(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public int indexOf(Object o) {
		return collection.indexOf(o);
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	/**
	 * The iterator is wrapped with the owner rather than handed out raw.
	 */
	public Iterator iterator() {
		return new TrackedIterator(collection.iterator(), owner);
	}

	public int lastIndexOf(Object o) {
		return collection.lastIndexOf(o);
	}

	public ListIterator listIterator() {
		return new TrackedListIterator(collection.listIterator(), owner);
	}

	public ListIterator listIterator(int index) {
		return new TrackedListIterator(collection.listIterator(index), owner);
	}

	public boolean remove(Object o) {
		makeDirty();
		return collection.remove(o);
	}

	public Object remove(int index) {
		makeDirty();
		Object obj = collection.remove(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public boolean removeAll(Collection c) {
		makeDirty();
		return collection.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		makeDirty();
		return collection.retainAll(c);
	}

	public Object set(int index, Object element) {
		// Calls _vj_dirty() directly instead of through makeDirty, so it does not take the
		// wrapper's lock.
		owner._vj_dirty();
		Object obj = collection.set(index, element);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public int size() {
		return collection.size();
	}

	/**
	 * The view is taken from the delegate, so it shares its elements, and it is wrapped with the
	 * same owner.
	 */
	public List subList(int fromIndex, int toIndex) {
		return new TrackedList(collection.subList(fromIndex, toIndex), owner, true);
	}

	public Object[] toArray() {
		Object[] array = collection.toArray();
		for(int i = 0; i < array.length; i++) {
			TransSession.checkIfJodIsHollowDeleted(array[i]);
		}
		return array;
	}

	/**
	 * When a is long enough, the delegate fills a itself, and that same array is checked slot by
	 * slot and returned.
	 */
	public Object[] toArray(Object[] a) {
		Object[] array = collection.toArray(a);
		for(int i = 0; i < array.length; i++) {
			TransSession.checkIfJodIsHollowDeleted(array[i]);
		}
		return array;
	}

	/**
	 * Returns the delegate's shallow copy, a plain ArrayList with no owner attached.
	 */
	public Object clone() {
		return collection.clone();
	}

	/**
	 * Capacity calls also dirty the owner, although the element sequence stays the same.
	 */
	public void trimToSize() {
		makeDirty();
		collection.trimToSize();
	}

	public void ensureCapacity(int minCapacity) {
		makeDirty();
		collection.ensureCapacity(minCapacity);
	}

	public String toString() {
		return collection.toString();
	}

	public boolean equals(Object o) {
		return collection.equals(o);
	}

	public int hashCode() {
		return collection.hashCode();
	}

	public Spliterator spliterator() {
		return collection.spliterator();
	}

	/**
	 * The action sees the delegate's elements directly.
	 */
	public void forEach(Consumer action) {
		collection.forEach(action);
	}

	public boolean removeIf(Predicate filter) {
		makeDirty();
		return collection.removeIf(filter);
	}

	public void replaceAll(UnaryOperator operator) {
		makeDirty();
		collection.replaceAll(operator);
	}

	public void sort(Comparator c) {
		makeDirty();
		collection.sort(c);
	}
	
	/**
	 * Changes made through the returned delegate do not go through makeDirty.
	 */
	public Object getDelegate() {
		return collection;
	}

    /**
     * Synchronized on this wrapper, so concurrent mutators of the same wrapper reach _vj_dirty()
     * one at a time; the delegate itself is not locked.
     */
    private synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
