/*
 * Presents a Hashtable whose operations all forward to a delegate table held in collection. The
 * inherited Hashtable storage is left empty. Mutators call makeDirty, which calls
 * owner._vj_dirty(), before delegating. get, put and remove pass their returned value to
 * TransSession.checkIfJodIsHollowDeleted. keys() and elements() are wrapped in TrackedEnumeration
 * so each item is checked as it is read. keySet, entrySet and values return Tracked views over the
 * delegate built with sub set to true.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * This class extends a <code>java.util.Hashtable</code> and implements the <code>TrackableCollection</code> interface. It
 * also augments the methods <code>get</code>, <code>remove</code> and <code>put</code> to reflect changes of dangling
 * references in the backing persistent store.
 */
public class TrackedHashtable extends Hashtable implements TrackableCollection
{

    private final Jod owner;
    /**
     * The table passed to the constructor is held as is. Changes made through any other reference
     * to it skip makeDirty.
     */
    private Hashtable collection;
    private static final long serialVersionUID = -1289982908451982813L;

    public TrackedHashtable(Hashtable c, Jod owner)
    {
        this(c, owner, false);
    }

    /**
     * With sub false, dangling references are filtered out of c through TrackableCollections
     * before c becomes the delegate.
     */
    public TrackedHashtable(Hashtable c, Jod owner, boolean sub)
    {
        if (!sub)
        {
            TrackableCollections.filterDanglingReferences(c, owner);
        }
        collection = c;
        this.owner = owner;
    }

    public int size()
    {
        return collection.size();
    }

    public boolean isEmpty()
    {
        return collection.isEmpty();
    }

    /**
     * Each key is passed to TransSession.checkIfJodIsHollowDeleted only when nextElement reads it,
     * not when the enumeration is created.
     */
    public Enumeration keys()
    {
        return new TrackedEnumeration(collection.keys(), owner);
    }

    public Enumeration elements()
    {
        return new TrackedEnumeration(collection.elements(), owner);
    }

    /**
     * The legacy contains method tests values, not keys, just as containsValue does.
     */
    public boolean contains(Object value)
    {
        return collection.contains(value);
    }

    public boolean containsValue(Object value)
    {
        return collection.containsValue(value);
    }

    public boolean containsKey(Object key)
    {
        return collection.containsKey(key);
    }

    public Object get(Object key)
    {
        Object obj = collection.get(key);
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }

    public Object clone()
    {
        // Returns a clone of the delegate. The copy is not a TrackedHashtable and calls no owner
        // methods.
        return collection.clone();
    }

    public String toString()
    {
        return collection.toString();
    }

    /**
     * The view is built with sub set to true, so no filtering happens. Removing through it changes
     * the delegate directly.
     */
    public Set keySet()
    {
        return new TrackedSet(collection.keySet(), owner, true);
    }

    public Set entrySet()
    {
        return new TrackedEntrySet(collection.entrySet(), owner, true);
    }

    public Collection values()
    {
        return new TrackedCollection(collection.values(), owner, true);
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
     * Unlike get, forEach and getOrDefault return values without passing them to the
     * hollow-deleted check.
     */
    public void forEach(BiConsumer action)
    {
        collection.forEach(action);
    }

    public Object getOrDefault(Object key, Object defaultValue)
    {
        return collection.getOrDefault(key, defaultValue);
    }

    /**
     * This and the compute, merge and replace methods below call makeDirty first, whether or not
     * the table ends up changed.
     */
    public Object putIfAbsent(Object key, Object value)
    {
        makeDirty();
        return collection.putIfAbsent(key, value);
    }

    public Object compute(Object key, BiFunction remappingFunction)
    {
        makeDirty();
        return collection.compute(key, remappingFunction);
    }

    public Object merge(Object key, Object value, BiFunction remappingFunction)
    {
        makeDirty();
        return collection.merge(key, value, remappingFunction);
    }

    public Object computeIfAbsent(Object key, Function mappingFunction)
    {
        makeDirty();
        return collection.computeIfAbsent(key, mappingFunction);
    }

    public Object computeIfPresent(Object key, BiFunction remappingFunction)
    {
        makeDirty();
        return collection.computeIfPresent(key, remappingFunction);
    }

    public Object replace(Object key, Object value)
    {
        makeDirty();
        return collection.replace(key, value);
    }

    public boolean replace(Object key, Object oldValue, Object newValue)
    {
        makeDirty();
        return collection.replace(key, oldValue, newValue);
    }

    public boolean remove(Object key, Object value)
    {
        makeDirty();
        return collection.remove(key, value);
    }

    public void replaceAll(BiFunction function)
    {
        makeDirty();
        collection.replaceAll(function);
    }

    public Object getDelegate()
    {
        return collection;
    }

    /**
     * Hashtable.put throws NullPointerException for a null key or value. makeDirty has already run
     * by the time it does.
     */
    public Object put(Object key, Object value)
    {
        makeDirty();
        Object obj = collection.put(key, value);
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }

    /**
     * The removed value, or null if the key was absent, is passed to the check before it is
     * returned.
     */
    public Object remove(Object key)
    {
        makeDirty();
        Object obj = collection.remove(key);
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }

    public void putAll(Map t)
    {
        makeDirty();
        collection.putAll(t);
    }

    public void clear()
    {
        makeDirty();
        collection.clear();
    }

    /**
     * Locks this wrapper, not the delegate. Hashtable's own methods synchronize on the delegate,
     * so the two locks are distinct.
     */
    private synchronized void makeDirty()
    {
        owner._vj_dirty();
    }
}
