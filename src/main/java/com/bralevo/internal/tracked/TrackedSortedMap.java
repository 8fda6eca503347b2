/*
 * Adds the SortedMap operations to the tracked map wrapper by casting the inherited collection
 * field back to SortedMap and forwarding each call to it. Range views and values come back wrapped
 * again with the same owner and sub set to true. The boundary keys pass through
 * TransSession.checkIfJodIsHollowDeleted before they are returned.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedMap;

public class TrackedSortedMap extends TrackedMap implements SortedMap, TrackableCollection {

    public TrackedSortedMap(SortedMap m, Jod o) {
        super(m, o);
    }

    public TrackedSortedMap(SortedMap m, Jod o, boolean sub) {
        super(m, o, sub);
    }

    public Comparator comparator() {
        return ((SortedMap) collection).comparator();
    }

    public Object firstKey() {
        // On an empty map the wrapped map's firstKey throws NoSuchElementException before any
        // check runs, and lastKey behaves the same way.
        Object key = ((SortedMap) collection).firstKey();
        TransSession.checkIfJodIsHollowDeleted(key);
        return key;
    }

    public SortedMap headMap(Object toKey) {
        // The view is backed by the wrapped map, so it reflects later changes made to it; subMap
        // and tailMap work the same way.
        return new TrackedSortedMap(((SortedMap) collection).headMap(toKey), owner, true);
    }

    public Object lastKey() {
        Object key = ((SortedMap) collection).lastKey();
        TransSession.checkIfJodIsHollowDeleted(key);
        return key;
    }

    public SortedMap subMap(Object fromKey, Object toKey) {
        return new TrackedSortedMap(((SortedMap) collection).subMap(fromKey, toKey), owner, true);
    }

    public SortedMap tailMap(Object fromKey) {
        return new TrackedSortedMap(((SortedMap) collection).tailMap(fromKey), owner, true);
    }

    public Collection values() {
        return new TrackedCollection(((SortedMap) collection).values(), owner, true);
    }

}
