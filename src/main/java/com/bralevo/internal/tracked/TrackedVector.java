/*
 * Wraps a Vector owned by a Jod: each call that changes the vector first calls the owner's
 * _vj_dirty, and elements handed back singly, in arrays or to a forEach action pass through
 * TransSession.checkIfJodIsHollowDeleted. Every method shown forwards to the collection field and
 * leaves the inherited Vector storage empty, so any new override has to use collection too.
 * Sublists, iterators and enumerations come back wrapped with this owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class TrackedVector extends Vector implements TrackableCollection {

    /**
     * The Jod whose _vj_dirty is called before each change.
     */
    private final Jod owner;
    /**
     * The real storage; getDelegate returns it unwrapped.
     */
    private Vector collection;
    private static final long serialVersionUID = -3575917867800921446L;

    public TrackedVector(Vector c, Jod owner) {
        this(c,owner,false);
    }

    public TrackedVector(Vector c, Jod owner, boolean sub) {
        // With sub false the vector goes through filterDanglingReferences first; with sub true it
        // is stored as given.
        if (!sub) {
            TrackableCollections.filterDanglingReferences(c, owner);
        }
        this.collection = c;
        this.owner = owner;
    }

    public void copyInto(Object anArray[]) {
        // The delegate throws IndexOutOfBoundsException if the array is shorter than the vector,
        // before any check. Otherwise every slot is checked, so with 4 elements in a length-6
        // array, slots 4 and 5 are checked too.
        collection.copyInto(anArray);
        for (int count = 0; count < anArray.length; count++) {
            TransSession.checkIfJodIsHollowDeleted(anArray[count]);
        }
    }

    public void trimToSize() {
        // Only capacity changes, but the owner is still marked.
        makeDirty();
        collection.trimToSize();
    }

    public void ensureCapacity(int minCapacity) {
        makeDirty();
        collection.ensureCapacity(minCapacity);
    }

    public void setSize(int newSize) {
        // setSize(5) on a 3-element vector appends two nulls, and setSize(1) drops all but the
        // first element.
        makeDirty();
        collection.setSize(newSize);
    }

    public int capacity() {
        return collection.capacity();
    }

    public int size() {
        return collection.size();
    }

    public boolean isEmpty() {
        return collection.isEmpty();
    }

    public Enumeration elements() {
        return new TrackedEnumeration(collection.elements(), owner);
    }

    public boolean contains(Object elem) {
        return collection.contains(elem);
    }

    public int indexOf(Object elem) {
        return collection.indexOf(elem);
    }

    public int indexOf(Object elem, int index) {
        // Searches forward from index: with a, b, a, indexOf(a, 1) returns 2.
        return collection.indexOf(elem, index);
    }

    public int lastIndexOf(Object elem) {
        return collection.lastIndexOf(elem);
    }

    public int lastIndexOf(Object elem, int index) {
        // Searches backward from index: with a, b, a, lastIndexOf(a, 1) returns 0.
        return collection.lastIndexOf(elem, index);
    }

    public Object elementAt(int index) {
        Object o = collection.elementAt(index);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object firstElement() {
        Object o = collection.firstElement();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object lastElement() {
        Object o = collection.lastElement();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public void setElementAt(Object obj, int index) {
        // Unlike set, this returns nothing, so no replaced value is checked.
        makeDirty();
        collection.setElementAt(obj, index);
    }

    public void removeElementAt(int index) {
        makeDirty();
        collection.removeElementAt(index);
    }

    public void insertElementAt(Object obj, int index) {
        makeDirty();
        collection.insertElementAt(obj, index);
    }

    public void addElement(Object obj) {
        makeDirty();
        collection.addElement(obj);
    }

    public boolean removeElement(Object obj) {
        makeDirty();
        // Marks the owner even when obj is absent and false is returned.
        return collection.removeElement(obj);
    }

    public void removeAllElements() {
        makeDirty();
        collection.removeAllElements();
    }

    public Object clone() {
        // Returns the delegate's copy unwrapped, so this wrapper does not see changes made to it.
        return collection.clone();
    }

    public Object[] toArray() {
       Object[] objects = collection.toArray();
       for (int count = 0; count < objects.length; count++) {
           TransSession.checkIfJodIsHollowDeleted(objects[count]);
       }
       return objects;
    }
    public Object[] toArray(Object[] a) {
        Object[] objects = collection.toArray(a);
        for (int count = 0; count < objects.length; count++) {
            TransSession.checkIfJodIsHollowDeleted(objects[count]);
        }
        return objects;
    }

    public Object get(int index) {
        Object o = collection.get(index);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object set(int index, Object element) {
        makeDirty();
        // The replaced element, which set returns, is the one checked.
        Object o = collection.set(index, element);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public boolean add(Object o) {
        makeDirty();
        return collection.add(o);
    }

    public boolean remove(Object o) {
        makeDirty();
        return collection.remove(o);
    }

    public void add(int index, Object element) {
        makeDirty();
        collection.add(index, element);
    }

    public Object remove(int index) {
        makeDirty();
        // The removed element is checked; later elements shift left by one.
        Object o = collection.remove(index);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public void clear() {
        makeDirty();
        collection.clear();
    }

    public void forEach(Consumer action) {
        // Each element goes through the check immediately before the action receives it, in the
        // vector's order.
        collection.forEach(o -> {
            TransSession.checkIfJodIsHollowDeleted(o);
            action.accept(o);
        });
    }

    public boolean removeIf(Predicate filter) {
        // The owner is marked even when the predicate matches nothing.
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


    public boolean containsAll(Collection c) {
        return collection.containsAll(c);
    }

    public boolean addAll(Collection c) {
        makeDirty();
        return collection.addAll(c);
    }

    public boolean removeAll(Collection c) {
        makeDirty();
        return collection.removeAll(c);
    }

    public boolean retainAll(Collection c) {
        makeDirty();
        return collection.retainAll(c);
    }

    public boolean addAll(int index, Collection c) {
        // Inserts c's elements starting at index and shifts later ones right: inserting x and y at
        // 1 into a, b gives a, x, y, b.
        makeDirty();
        return collection.addAll(index, c);
    }

    public boolean equals(Object o) {
        // equals and hashCode answer for the wrapped vector, so a wrapper equals a plain list with
        // the same elements in the same order.
        return collection.equals(o);
    }

    public int hashCode() {
        return collection.hashCode();
    }

    public Spliterator spliterator() {
        // The spliterator hands out the delegate's elements directly, with no check in this class.
        return collection.spliterator();
    }

    public String toString() {
        return collection.toString();
    }

    public List subList(int fromIndex, int toIndex) {
        // The sublist is backed by the wrapped vector and is wrapped with sub set to true under
        // this owner.
        return new TrackedList(collection.subList(fromIndex, toIndex), owner, true);
    }

    public Iterator iterator() {
        return new TrackedIterator(collection.iterator(), owner);

    }

    public ListIterator listIterator() {
        return new TrackedListIterator(collection.listIterator(), owner);
    }

    public ListIterator listIterator(int index) {
        return new TrackedListIterator(collection.listIterator(index), owner);
    }

    public Object getDelegate() {
        // Raw delegate; changes made on it bypass makeDirty.
        return collection;
    }

    /**
     * Locks this wrapper, while Vector's own methods lock the delegate, so marking and the change
     * that follows are separately locked steps.
     */
    private synchronized void makeDirty() {
        owner._vj_dirty();
    }

}
