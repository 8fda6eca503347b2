/*
 * Wraps a TreeMap owned by a Jod: calls that change the map first call the owner's _vj_dirty, and
 * keys and values read out singly pass through TransSession.checkIfJodIsHollowDeleted. Every
 * overridden method forwards to the collection field, while the TreeMap inherited through extends
 * stays empty and lets the wrapper stand in where a TreeMap is expected. Key, value and entry
 * collections and the two-argument range views are rewrapped with sub set to true, and the
 * navigable methods all go through a fresh TrackedNavigableMap built by navigable().
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class TrackedTreeMap extends TreeMap implements TrackableCollection {

    /**
     * Protected, so subclasses share the same owner and delegate.
     */
    protected final Jod owner;
    protected TreeMap collection;
    private static final long serialVersionUID = -6145807007666114301L;

    public TrackedTreeMap(TreeMap c, Jod owner) {
        this(c,owner,false);
    }

    public TrackedTreeMap(TreeMap c, Jod owner, boolean sub) {
        // Only when sub is false is the map passed through filterDanglingReferences; with sub true
        // it is stored as given.
        if (!sub) {
            TrackableCollections.filterDanglingReferences(c, owner);
        }
        this.collection = c;
        this.owner = owner;
    }

    public int size() {
        return collection.size();
    }

    public boolean isEmpty() {
        return collection.isEmpty();
    }

    public boolean containsKey(Object key) {
        return collection.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return collection.containsValue(value);
    }

    public boolean equals(Object o) {
        return collection.equals(o);
    }

    public int hashCode() {
        return collection.hashCode();
    }

    public void forEach(BiConsumer action) {
        // The action sees the delegate's keys and values directly.
        collection.forEach(action);
    }

    public Object putIfAbsent(Object key, Object value) {
        // This and the other compute, merge and replace methods mark the owner before the call
        // even if the map ends up unchanged, as with putIfAbsent on a key already present; their
        // results are returned without the check.
        makeDirty();
        return collection.putIfAbsent(key, value);
    }

    public Object compute(Object key, BiFunction remappingFunction) {
        makeDirty();
        return collection.compute(key, remappingFunction);
    }

    public Object merge(Object key, Object value, BiFunction remappingFunction) {
        makeDirty();
        return collection.merge(key, value, remappingFunction);
    }

    public Object computeIfAbsent(Object key, Function mappingFunction) {
        makeDirty();
        return collection.computeIfAbsent(key, mappingFunction);
    }

    public Object computeIfPresent(Object key, BiFunction remappingFunction) {
        makeDirty();
        return collection.computeIfPresent(key, remappingFunction);
    }

    public Object replace(Object key, Object value) {
        makeDirty();
        return collection.replace(key, value);
    }

    public boolean replace(Object key, Object oldValue, Object newValue) {
        makeDirty();
        return collection.replace(key, oldValue, newValue);
    }

    public void replaceAll(BiFunction function) {
        makeDirty();
        collection.replaceAll(function);
    }

    public String toString() {
        return collection.toString();
    }

    public Object get(Object key) {
        // A missing key yields null from the delegate, and that null is still passed to the check.
        Object o = collection.get(key);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Comparator comparator() {
        return collection.comparator();
    }

    public Object firstKey() {
        // On an empty map firstKey throws NoSuchElementException before any check, and lastKey
        // does the same.
        Object o = collection.firstKey();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object lastKey() {
        Object o = collection.lastKey();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public void putAll(Map map) {
        makeDirty();
        collection.putAll(map);
    }

    public Object put(Object key, Object value) {
        makeDirty();
        // The previous value, or null for a new key, is what gets checked and returned.
        Object o = collection.put(key, value);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object remove(Object key) {
        makeDirty();
        // The removed value is checked; the owner is marked even when the key was absent.
        Object o = collection.remove(key);
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public void clear() {
        makeDirty();
        collection.clear();
    }

    public Object clone() {
        // The clone is an unwrapped shallow copy of the wrapped map, so this wrapper does not see
        // changes made to it.
        return collection.clone();
    }

    public Set keySet() {
        return new TrackedSet(collection.keySet(), owner, true);
    }

    public Collection values() {
        return new TrackedCollection(collection.values(), owner, true);
    }

    public Set entrySet() {
        return new TrackedEntrySet(collection.entrySet(), owner, true);
    }

    public SortedMap subMap(Object fromKey, Object toKey) {
        // A two-argument range runs from fromKey inclusive to toKey exclusive: with keys 1, 3 and
        // 5, subMap(1, 5) holds 1 and 3. The view stays backed by the wrapped map.
        return new TrackedSortedMap(collection.subMap(fromKey, toKey),owner,true);
    }

    public SortedMap headMap(Object toKey) {
        return new TrackedSortedMap(collection.headMap(toKey),owner,true);
    }

    public SortedMap tailMap(Object fromKey) {
        return new TrackedSortedMap(collection.tailMap(fromKey),owner,true);
    }

    /**
     * The navigable methods go through a tracked view of the wrapped map, which checks the keys
     * and entries it returns and marks the owner dirty when an entry is polled.
     */
    private NavigableMap navigable() {
        // A new view is made on each call, so no navigable state is held between calls; only the
        // delegate and owner are shared.
        return new TrackedNavigableMap(collection, owner, true);
    }

    public Map.Entry lowerEntry(Object key) {
        return navigable().lowerEntry(key);
    }

    public Object lowerKey(Object key) {
        return navigable().lowerKey(key);
    }

    public Map.Entry floorEntry(Object key) {
        return navigable().floorEntry(key);
    }

    public Object floorKey(Object key) {
        return navigable().floorKey(key);
    }

    public Map.Entry ceilingEntry(Object key) {
        return navigable().ceilingEntry(key);
    }

    public Object ceilingKey(Object key) {
        return navigable().ceilingKey(key);
    }

    public Map.Entry higherEntry(Object key) {
        return navigable().higherEntry(key);
    }

    public Object higherKey(Object key) {
        return navigable().higherKey(key);
    }

    public Map.Entry firstEntry() {
        return navigable().firstEntry();
    }

    public Map.Entry lastEntry() {
        return navigable().lastEntry();
    }

    public Map.Entry pollFirstEntry() {
        // Polling removes the entry from the wrapped map itself, since the view is backed by it.
        return navigable().pollFirstEntry();
    }

    public Map.Entry pollLastEntry() {
        return navigable().pollLastEntry();
    }

    public NavigableMap descendingMap() {
        // The returned views come from the temporary TrackedNavigableMap, so any wrapping they get
        // is decided there.
        return navigable().descendingMap();
    }

    public NavigableSet navigableKeySet() {
        return navigable().navigableKeySet();
    }

    public NavigableSet descendingKeySet() {
        return navigable().descendingKeySet();
    }

    public NavigableMap subMap(Object fromKey, boolean fromInclusive, Object toKey, boolean toInclusive) {
        // The four-argument forms take explicit inclusive flags: with keys 1, 3 and 5, subMap(1,
        // false, 5, true) holds 3 and 5.
        return navigable().subMap(fromKey, fromInclusive, toKey, toInclusive);
    }

    public NavigableMap headMap(Object toKey, boolean inclusive) {
        return navigable().headMap(toKey, inclusive);
    }

    public NavigableMap tailMap(Object fromKey, boolean inclusive) {
        return navigable().tailMap(fromKey, inclusive);
    }

    public Object getDelegate() {
        // Hands out the raw TreeMap; changes made on it bypass makeDirty.
        return collection;
    }

    /**
     * Locks this wrapper only; TreeMap itself is unsynchronized, so this lock does not guard the
     * change that follows.
     */
    private synchronized void makeDirty() {
        owner._vj_dirty();
    }

}
