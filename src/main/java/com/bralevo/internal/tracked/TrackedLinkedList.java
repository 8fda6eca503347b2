/*
 * Wraps a LinkedList owned by a Jod so that changes made through it are reported to that owner.
 * Mutating methods call makeDirty before forwarding to the delegate; each method that hands back a
 * single element, and both toArray forms, run it through TransSession.checkIfJodIsHollowDeleted.
 * Iterators, list iterators and sublists come back wrapped with the same owner. owner, collection
 * and makeDirty are protected, so subclasses can reach them.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;

/**
 * This class is a tracked version of java.util.LinkedList
 *
 */
public class TrackedLinkedList extends LinkedList 
		implements TrackableCollection {
	/**
	 * the owner of this instance. The owner is notified when anything
	 * in this instance changes.
	 */
	protected final Jod owner;
	
	/** 
	 * the underlying collection. Notifictions about changes are forwarded to the owner. Read
	 * only operations are delegated to the underlying collection.
	 */
	protected LinkedList collection;
	
	private final static long serialVersionUID = 5193146963864928814L;

	
	public TrackedLinkedList(LinkedList c, Jod owner) {
		this(c, owner, false);
	}
	
	/**
	 * A false sub runs TrackableCollections.filterDanglingReferences on the list first; subList
	 * below builds its wrapper with true.
	 */
	public TrackedLinkedList(LinkedList c, Jod owner, boolean sub) {
		if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
		this.collection = c;
		this.owner = owner;
	}
	
	public Object getFirst() {
		Object obj = collection.getFirst();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object getLast() {
		Object obj = collection.getLast();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	/**
	 * On an empty list makeDirty has already run when the delegate throws NoSuchElementException,
	 * so the owner is marked although nothing was removed.
	 */
	public Object removeFirst() {
		makeDirty();
		Object obj = collection.removeFirst();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object removeLast() {
		makeDirty();
		Object obj = collection.removeLast();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public void addFirst(Object o) {
		makeDirty();
		collection.addFirst(o);
	}

	public void addLast(Object o) {
		makeDirty();
		collection.addLast(o);
	}

	public boolean contains(Object o) {
		return collection.contains(o);
	}

	public boolean containsAll(Collection c) {
		return collection.containsAll(c);
	}

	public int size() {
		return collection.size();
	}

	public boolean add(Object o) {
		makeDirty();
		return collection.add(o);
	}

	/**
	 * Returns only a flag, so unlike remove(int) no element is checked.
	 */
	public boolean remove(Object o) {
		makeDirty();
		return collection.remove(o);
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

	public Object get(int index) {
		Object obj = collection.get(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	/**
	 * The checked value is the element that was replaced, not the new one.
	 */
	public Object set(int index, Object element) {
		makeDirty();
		Object obj = collection.set(index, element);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public void add(int index, Object element) {
		makeDirty();
		collection.add(index, element);
	}

	public Object remove(int index) {
		makeDirty();
		Object obj = collection.remove(index);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public int indexOf(Object o) {
		return collection.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return collection.lastIndexOf(o);
	}

	public Object clone() {
		return collection.clone();
	}

	public Object[] toArray() {
		Object[] array =  collection.toArray();
		for (int i = 0; i < array.length; i++) TransSession.checkIfJodIsHollowDeleted(array[i]);
		return array;
	}

	/**
	 * Every slot of the returned array is checked, including any beyond size() left over in a
	 * larger caller array.
	 */
	public Object[] toArray(Object[] a) {
		Object[] array = collection.toArray(a);
		for (int i = 0; i < array.length; i++) TransSession.checkIfJodIsHollowDeleted(array[i]);
		return array;
	}

	public String toString() {
		return collection.toString();
	}

	/**
	 * TrackedIterator marks the owner dirty before each remove and checks each element that next
	 * returns.
	 */
	public Iterator iterator() {
		return new TrackedIterator(collection.iterator(), owner);
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public boolean removeAll(Collection c) {
		makeDirty();
		return collection.removeAll(c);
	}

	public boolean retainAll(Collection c) {
		makeDirty();
		return collection.retainAll(c);
	}
	
	public ListIterator listIterator() {
		return new TrackedListIterator(collection.listIterator(), owner);
	}
	public ListIterator listIterator(int index) {
		return new TrackedListIterator(collection.listIterator(index), owner);
	}


	/**
	 * The sublist is a live view of the delegate, wrapped as a TrackedList with the same owner and
	 * sub true, so the filter step is not repeated.
	 */
	public List subList(int fromIndex, int toIndex) {
		return new TrackedList(collection.subList(fromIndex, toIndex), owner, true);
	}

	public boolean equals(Object o) {
		return collection.equals(o);
	}
	
	public int hashCode() {
		return collection.hashCode();
	}

	/**
	 * Elements reached through the delegate's spliterator are not checked.
	 */
	public Spliterator spliterator() {
		return collection.spliterator();
	}

	public Object getDelegate() {
		return collection;
	}
	
	/**
	 * Synchronized on this wrapper, so calls to owner._vj_dirty() made through it run one at a
	 * time; the delegate call that follows is outside that lock.
	 */
	protected synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
