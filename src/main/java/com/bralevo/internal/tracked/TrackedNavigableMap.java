/*
 * Wraps a NavigableMap for a persistent owner so that navigation results go through the session
 * before the caller sees them. Returned keys are passed to TransSession.checkIfJodIsHollowDeleted,
 * and returned entries are wrapped in TrackedMapEntry bound to the same owner. Every derived view
 * (descending, sub, head, tail and key sets) is itself a tracked wrapper that shares that owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Map;
import java.util.NavigableMap;
import java.util.NavigableSet;

/**
 * Navigable-map view that forwards to the wrapped map, checks each returned key and entry with the
 * session and marks the owner dirty when an entry is polled.
 */
public class TrackedNavigableMap extends TrackedSortedMap implements NavigableMap {

    public TrackedNavigableMap(NavigableMap m, Jod o, boolean sub) {
        super(m, o, sub);
    }

    /**
     * Casts the inherited collection field back to NavigableMap so the navigation calls below can
     * reach it.
     */
    private NavigableMap map() {
        return (NavigableMap) collection;
    }

    /**
     * A null from the wrapped map, as lowerEntry gives for the smallest key, stays null; only a
     * real entry gets a TrackedMapEntry.
     */
    private Map.Entry entry(Map.Entry e) {
        return e == null ? null : new TrackedMapEntry(e, owner);
    }

    /**
     * Hands the key to the session check and then returns it unchanged, so each key getter gives
     * back exactly what the wrapped map returned.
     */
    private static Object checked(Object key) {
        TransSession.checkIfJodIsHollowDeleted(key);
        return key;
    }

    public Map.Entry lowerEntry(Object key) {
        return entry(map().lowerEntry(key));
    }

    public Object lowerKey(Object key) {
        return checked(map().lowerKey(key));
    }

    public Map.Entry floorEntry(Object key) {
        return entry(map().floorEntry(key));
    }

    public Object floorKey(Object key) {
        return checked(map().floorKey(key));
    }

    public Map.Entry ceilingEntry(Object key) {
        return entry(map().ceilingEntry(key));
    }

    public Object ceilingKey(Object key) {
        return checked(map().ceilingKey(key));
    }

    public Map.Entry higherEntry(Object key) {
        return entry(map().higherEntry(key));
    }

    public Object higherKey(Object key) {
        return checked(map().higherKey(key));
    }

    public Map.Entry firstEntry() {
        return entry(map().firstEntry());
    }

    public Map.Entry lastEntry() {
        return entry(map().lastEntry());
    }

    public Map.Entry pollFirstEntry() {
        // makeDirty runs before the poll and without any condition, so the owner is marked even
        // when the map is empty and the poll returns null.
        makeDirty();
        return entry(map().pollFirstEntry());
    }

    public Map.Entry pollLastEntry() {
        makeDirty();
        return entry(map().pollLastEntry());
    }

    public NavigableMap descendingMap() {
        // Each view call builds a new wrapper over the wrapped map's own view, with the same owner
        // and sub set to true; this differs from the caller-chosen flag this object was built
        // with.
        return new TrackedNavigableMap(map().descendingMap(), owner, true);
    }

    /**
     * Keys reached through this set are tracked by TrackedNavigableSet instead of going through
     * checked here.
     */
    public NavigableSet navigableKeySet() {
        return new TrackedNavigableSet(map().navigableKeySet(), owner, true);
    }

    public NavigableSet descendingKeySet() {
        return new TrackedNavigableSet(map().descendingKeySet(), owner, true);
    }

    public NavigableMap subMap(Object fromKey, boolean fromInclusive, Object toKey, boolean toInclusive) {
        return new TrackedNavigableMap(map().subMap(fromKey, fromInclusive, toKey, toInclusive), owner, true);
    }

    public NavigableMap headMap(Object toKey, boolean inclusive) {
        return new TrackedNavigableMap(map().headMap(toKey, inclusive), owner, true);
    }

    public NavigableMap tailMap(Object fromKey, boolean inclusive) {
        return new TrackedNavigableMap(map().tailMap(fromKey, inclusive), owner, true);
    }

}
