/*
 * Wraps a Stack that belongs to an owning Jod so that each call that changes it first calls the
 * owner's _vj_dirty, and elements read out singly or in arrays pass through
 * TransSession.checkIfJodIsHollowDeleted. Extending Stack lets the wrapper be passed where a Stack
 * is expected. Every method shown forwards to the collection field, and the inherited Stack
 * storage stays empty, so any new override has to use collection as well. Iterators, enumerations
 * and sublists come back wrapped with this owner.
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
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class TrackedStack extends Stack implements TrackableCollection {

    /**
     * The Jod whose _vj_dirty is called before each change; it is fixed for the wrapper's life.
     */
    private final Jod owner;
    /**
     * The real storage: every override reads and writes here, and getDelegate hands it out
     * unwrapped.
     */
    private Stack collection;
    private static final long serialVersionUID = 4189735051836737292L;

    public TrackedStack(Stack c, Jod owner) {
        this(c,owner,false);
    }

    public TrackedStack(Stack c, Jod owner, boolean sub) {
        // With sub false the incoming stack goes through filterDanglingReferences with its owner
        // before it is stored; with sub true it is stored as given.
        if (!sub) {
            TrackableCollections.filterDanglingReferences(c, owner);
        }
        this.collection = c;
        this.owner = owner;
    }

    public Object push(Object item) {
        makeDirty();
        return collection.push(item);
    }

    public Object pop() {
        // The owner is marked before popping, so an empty stack still marks it and then throws
        // EmptyStackException.
        makeDirty();
        Object o = collection.pop();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object peek() {
        // peek leaves the stack unchanged, so the owner is not marked; on an empty stack it throws
        // EmptyStackException.
        Object o = collection.peek();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public boolean empty() {
        return collection.empty();
    }

    public int search(Object o) {
        // Returns the 1-based distance from the top, or -1 when absent: after pushing a, b and c,
        // search(c) is 1 and search(a) is 3.
        return collection.search(o);
    }

    public void copyInto(Object anArray[]) {
        // The loop covers the whole array, not just the copied part: a length-5 array given a
        // 3-element stack also has slots 3 and 4 checked, holding whatever the caller left there.
        collection.copyInto(anArray);
        for (int count = 0; count < anArray.length; count++) {
            TransSession.checkIfJodIsHollowDeleted(anArray[count]);
        }
    }

    public void trimToSize() {
        // Only capacity changes here, yet the owner is still marked; ensureCapacity behaves the
        // same way.
        makeDirty();
        collection.trimToSize();
    }

    public void ensureCapacity(int minCapacity) {
        makeDirty();
        collection.ensureCapacity(minCapacity);
    }

    public void setSize(int newSize) {
        makeDirty();
        // Growing fills the new slots with null; shrinking drops the tail elements.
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
        // The raw enumeration is wrapped in TrackedEnumeration with this owner.
        return new TrackedEnumeration(collection.elements(), owner);
    }

    public boolean contains(Object elem) {
        return collection.contains(elem);
    }

    public int indexOf(Object elem) {
        return collection.indexOf(elem);
    }

    public int indexOf(Object elem, int index) {
        return collection.indexOf(elem, index);
    }

    public int lastIndexOf(Object elem) {
        return collection.lastIndexOf(elem);
    }

    public int lastIndexOf(Object elem, int index) {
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
        // The owner is marked even when obj is absent and false is returned.
        makeDirty();
        return collection.removeElement(obj);
    }

    public void removeAllElements() {
        makeDirty();
        collection.removeAllElements();
    }

    public Object clone() {
        // The copy comes from the wrapped stack and is returned unwrapped, so this wrapper does
        // not see changes made to it.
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
        // When a is longer than the stack, the delegate writes null right after the last element
        // and leaves later slots as they were; the loop still checks every slot of the returned
        // array.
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
        // The value checked is the element that was replaced, which is what set returns.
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
        makeDirty();
        return collection.addAll(index, c);
    }

    public boolean equals(Object o) {
        // equals, hashCode and toString answer for the wrapped stack, so a wrapper equals a plain
        // list holding the same elements in the same order.
        return collection.equals(o);
    }

    public int hashCode() {
        return collection.hashCode();
    }

    public String toString() {
        return collection.toString();
    }

    public List subList(int fromIndex, int toIndex) {
        // The sublist is backed by the wrapped stack and is wrapped with sub set to true, sharing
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

    public Spliterator spliterator() {
        // The spliterator, and forEach below, hand out the delegate's elements directly, with no
        // call to checkIfJodIsHollowDeleted in this class.
        return collection.spliterator();
    }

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

    public Object getDelegate() {
        // Gives callers the unwrapped stack; changes made on it bypass makeDirty.
        return collection;
    }

    /**
     * Locks this wrapper, not the delegate whose own methods lock the delegate, so marking and the
     * change that follows are two separately locked steps.
     */
    private synchronized void makeDirty() {
        owner._vj_dirty();
    }

}
