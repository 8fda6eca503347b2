/*
 * Presents a HashSet whose operations all forward to a delegate set held in collection. The
 * inherited HashSet storage is left empty. Mutators call makeDirty, which calls owner._vj_dirty(),
 * before delegating. iterator wraps the delegate's iterator in TrackedIterator, and both toArray
 * methods pass every slot of the result to TransSession.checkIfJodIsHollowDeleted. spliterator and
 * forEach reach the delegate's elements with neither wrapper nor check.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * This class extends a <code>java.util.HashSet</code> and implements the <code>TrackableCollection</code> interface. It
 * also augments the <code>toArray</code> methods to reflect changes of dangling
 * references in the backing persistent store.
 */
public class TrackedHashSet extends HashSet implements TrackableCollection
{

    private final Jod owner;
    private HashSet collection;
    private static final long serialVersionUID = 7423830184311709191L;

    public TrackedHashSet(HashSet c, Jod owner)
    {
        this(c, owner, false);
    }


    /**
     * When sub is false, c is filtered through TrackableCollections.filterDanglingReferences
     * before it is stored. c itself becomes the delegate without being copied.
     */
    public TrackedHashSet(HashSet c, Jod owner, boolean sub)
    {
        if (!sub)
        {
            TrackableCollections.filterDanglingReferences(c, owner);
        }
        collection = c;
        this.owner = owner;
    }

    public Iterator iterator()
    {
        return new TrackedIterator(collection.iterator(), owner);

    }

    /**
     * Returns the delegate's spliterator as is, so streams over this set see elements that have
     * not passed through TrackedIterator.
     */
    public Spliterator spliterator()
    {
        return collection.spliterator();
    }

    public void forEach(Consumer action)
    {
        collection.forEach(action);
    }

    /**
     * makeDirty runs even when the filter matches nothing.
     */
    public boolean removeIf(Predicate filter)
    {
        makeDirty();
        return collection.removeIf(filter);
    }

    public int size()
    {
        return collection.size();
    }

    public boolean isEmpty()
    {
        return collection.isEmpty();
    }

    public boolean contains(Object o)
    {
        return collection.contains(o);
    }

    public boolean add(Object o)
    {
        makeDirty();
        return collection.add(o);
    }

    public boolean remove(Object o)
    {
        makeDirty();
        return collection.remove(o);
    }

    public void clear()
    {
        makeDirty();
        collection.clear();
    }

    /**
     * Returns a clone of the delegate, which is neither tracked nor bound to the owner.
     */
    public Object clone()
    {
        return collection.clone();
    }

    public Object[] toArray()
    {
        Object[] array = collection.toArray();
        for (int i = 0; i < array.length; i++)
        {
            TransSession.checkIfJodIsHollowDeleted(array[i]);
        }
        return array;
    }

    public Object[] toArray(Object[] a)
    {
        // The loop covers the whole returned array, not just the first size() slots. For example,
        // with a of length 4 and 2 elements, slots 0 to 3 are all passed to the check: slot 2 is
        // null and slot 3 keeps whatever a held there.
        Object[] array = collection.toArray(a);
        for (int i = 0; i < array.length; i++)
        {
            TransSession.checkIfJodIsHollowDeleted(array[i]);
        }
        return array;
    }

    public boolean containsAll(Collection c)
    {
        return collection.containsAll(c);
    }

    public boolean addAll(Collection c)
    {
        makeDirty();
        return collection.addAll(c);
    }

    public boolean removeAll(Collection c)
    {
        makeDirty();
        return collection.removeAll(c);
    }

    public boolean retainAll(Collection c)
    {
        makeDirty();
        return collection.retainAll(c);
    }

    public String toString()
    {
        return collection.toString();
    }

    public boolean equals(Object o)
    {
        return collection.equals(o);
    }

    public int hashCode()
    {
        return collection.hashCode();
    }

    /**
     * Returns the live delegate. Edits made through it do not call makeDirty.
     */
    public Object getDelegate()
    {
        return collection;
    }

    /**
     * Locks on this wrapper only for the _vj_dirty call.
     */
    private synchronized void makeDirty()
    {
        owner._vj_dirty();
    }
}
