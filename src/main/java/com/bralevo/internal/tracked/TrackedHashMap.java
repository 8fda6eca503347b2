/*
 * Presents a HashMap whose operations all forward to a separate delegate map held in collection.
 * The HashMap storage it inherits is never filled, so any method added here must forward too.
 * Every mutator calls makeDirty, which calls owner._vj_dirty(), before touching the delegate. get,
 * put and remove pass the value they return to TransSession.checkIfJodIsHollowDeleted. keySet,
 * values and entrySet return Tracked views over the delegate's live views, built with sub set to
 * true.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * This class extends a <code>java.util.HashMap</code> and implements the <code>TrackableCollection</code> interface. It
 * also augments the methods <code>get</code>, <code>remove</code> and <code>put</code> to reflect changes of dangling
 * references in the backing persistent store.
 */
public class TrackedHashMap extends HashMap implements TrackableCollection
{

    private final Jod owner;
    /**
     * The reference passed in is stored without copying. Changes made through another reference to
     * that map do not call makeDirty.
     */
    private HashMap collection;
    private static final long serialVersionUID = -1024695708467127177L;


    public TrackedHashMap(HashMap c, Jod owner)
    {
        this(c, owner, false);
    }

    /**
     * When sub is false, c and owner go to TrackableCollections.filterDanglingReferences before c
     * is stored. Views built over an existing delegate pass true to skip that step.
     */
    public TrackedHashMap(HashMap c, Jod owner, boolean sub)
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

    public Object get(Object key)
    {
        Object obj = collection.get(key);
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }

    public boolean containsKey(Object key)
    {
        return collection.containsKey(key);
    }

    public Object put(Object key, Object value)
    {
        // makeDirty runs before the put, and it runs even when nothing changes. For example,
        // put(k, v) when k already maps to v still calls it.
        makeDirty();
        Object obj = collection.put(key, value);
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }

    public void putAll(Map m)
    {
        makeDirty();
        collection.putAll(m);
    }

    public Object remove(Object key)
    {
        makeDirty();
        Object obj = collection.remove(key);
        TransSession.checkIfJodIsHollowDeleted(obj);
        return obj;
    }

    public void clear()
    {
        makeDirty();
        collection.clear();
    }

    public boolean containsValue(Object value)
    {
        return collection.containsValue(value);
    }

    /**
     * Entries are handed to the action directly, without the hollow-deleted check that get
     * applies.
     */
    public void forEach(BiConsumer action)
    {
        collection.forEach(action);
    }

    public Object getOrDefault(Object key, Object defaultValue)
    {
        return collection.getOrDefault(key, defaultValue);
    }

    public Object putIfAbsent(Object key, Object value)
    {
        makeDirty();
        // putIfAbsent and the compute, merge and replace methods below call makeDirty even when
        // the key's state does not end up changing.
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

    /**
     * Returns a clone of the delegate. The copy is not a TrackedHashMap and has no owner.
     */
    public Object clone()
    {
        return collection.clone();
    }

    public Set keySet()
    {
        // Built with sub set to true, so no filtering happens. Changes made through the view reach
        // the delegate.
        return new TrackedSet(collection.keySet(), owner, true);
    }

    public Collection values()
    {
        return new TrackedCollection(collection.values(), owner, true);
    }

    public Set entrySet()
    {
        return new TrackedEntrySet(collection.entrySet(), owner, true);
    }

    public boolean equals(Object o)
    {
        return collection.equals(o);
    }

    public int hashCode()
    {
        return collection.hashCode();
    }

    public String toString()
    {
        return collection.toString();
    }

    /**
     * Returns the live delegate. Changes made through it bypass makeDirty.
     */
    public Object getDelegate()
    {
        return collection;
    }

    /**
     * Locks on this wrapper only around the _vj_dirty call. The mutation that follows runs outside
     * the lock.
     */
    private synchronized void makeDirty()
    {
        owner._vj_dirty();
    }
}
