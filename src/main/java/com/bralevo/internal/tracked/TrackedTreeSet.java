/*
 * Wraps a TreeSet owned by a Jod, forwarding every overridden call to the collection field while
 * calling the owner's _vj_dirty before each change and passing first, last and array contents to
 * TransSession.checkIfJodIsHollowDeleted. The inherited TreeSet storage stays empty. Two-argument
 * range views are rewrapped as TrackedSortedSet, the navigable views as TrackedNavigableSet and
 * the iterators as TrackedIterator, each sharing this owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.Spliterator;
import java.util.TreeSet;

public class TrackedTreeSet extends TreeSet implements TrackableCollection {

    protected final Jod owner;
    protected TreeSet collection;
    private static final long serialVersionUID = 1053827662169591058L;

    public TrackedTreeSet(TreeSet c, Jod owner) {
        this(c,owner,false);
    }

    public TrackedTreeSet(TreeSet c, Jod owner, boolean sub) {
        if (!sub) {
            // With sub false the set goes through filterDanglingReferences before it is stored;
            // with sub true it is stored as given.
            TrackableCollections.filterDanglingReferences(c, owner);
        }
        this.collection = c;
        this.owner = owner;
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

    public boolean add(Object o) {
        makeDirty();
        return collection.add(o);
    }

    public boolean remove(Object o) {
        // The owner is marked even if o was not in the set and false is returned.
        makeDirty();
        return collection.remove(o);
    }

    public void clear() {
        makeDirty();
        collection.clear();
    }

    public boolean addAll(Collection c) {
        makeDirty();
        return collection.addAll(c);
    }

    public SortedSet subSet(Object fromElement, Object toElement) {
        // Holds elements from fromElement inclusive up to toElement exclusive: over 2, 4 and 6,
        // subSet(2, 6) holds 2 and 4. The view is backed by the wrapped set.
        return new TrackedSortedSet(collection.subSet(fromElement, toElement), owner, true);
    }

    public SortedSet headSet(Object toElement) {
        return new TrackedSortedSet(collection.headSet(toElement), owner, true);
    }

    public SortedSet tailSet(Object fromElement) {
        return new TrackedSortedSet(collection.tailSet(fromElement), owner, true);
    }

    public Comparator comparator() {
        return collection.comparator();
    }

    public Object first() {
        Object o = collection.first();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object last() {
        Object o = collection.last();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Spliterator spliterator() {
        return collection.spliterator();
    }

    public Object pollFirst() {
        // Marking happens first, so an empty set still marks the owner and null comes back.
        makeDirty();
        return collection.pollFirst();
    }

    public Object pollLast() {
        makeDirty();
        return collection.pollLast();
    }

    public Object ceiling(Object o) {
        // ceiling, floor, higher and lower return the delegate's answer directly, where null means
        // there is no such element.
        return collection.ceiling(o);
    }

    public Object floor(Object o) {
        return collection.floor(o);
    }

    public Object higher(Object o) {
        return collection.higher(o);
    }

    public Object lower(Object o) {
        return collection.lower(o);
    }

    public NavigableSet descendingSet() {
        // The descending view reverses the order, so over 2, 4 and 6 it iterates 6, 4, 2; it is
        // backed by the wrapped set.
        return new TrackedNavigableSet(collection.descendingSet(), owner, true);
    }

    public NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        return new TrackedNavigableSet(collection.subSet(fromElement, fromInclusive, toElement, toInclusive), owner, true);
    }

    public NavigableSet headSet(Object toElement, boolean inclusive) {
        return new TrackedNavigableSet(collection.headSet(toElement, inclusive), owner, true);
    }

    public NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return new TrackedNavigableSet(collection.tailSet(fromElement, inclusive), owner, true);
    }

    public Iterator descendingIterator() {
        return new TrackedIterator(collection.descendingIterator(), owner);
    }

    public Object[] toArray() {
        Object objects[] = collection.toArray();
        for (int count = 0; count < objects.length; count++) {
            TransSession.checkIfJodIsHollowDeleted(objects[count]);
        }
        return objects;
    }
    public Object[] toArray(Object[] a) {
        // If a has room to spare, the delegate puts null right after the last element; the loop
        // checks every slot of the returned array.
        Object objects[] = collection.toArray(a);
        for (int count = 0; count < objects.length; count++) {
            TransSession.checkIfJodIsHollowDeleted(objects[count]);
        }
        return objects;
    }

    public boolean containsAll(Collection c) {
        return collection.containsAll(c);
    }

    public boolean removeAll(Collection c) {
        makeDirty();
        return collection.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        makeDirty();
        return collection.retainAll(c);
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

    public Object clone() {
        // The clone is an unwrapped shallow TreeSet copy, so this wrapper does not see changes
        // made to it.
        return collection.clone();
    }

    public Object getDelegate() {
        // Raw delegate; changes made on it bypass makeDirty.
        return collection;
    }

    /**
     * Protected so subclasses can mark the owner; it locks this wrapper only, not the delegate.
     */
    protected synchronized void makeDirty() {
        owner._vj_dirty();
    }

}
