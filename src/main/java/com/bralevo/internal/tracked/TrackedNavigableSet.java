/*
 * Wraps a NavigableSet for a persistent owner. Each element the set returns, including polled
 * ones, is handed to TransSession.checkIfJodIsHollowDeleted before it reaches the caller. Derived
 * sets and the descending iterator are tracked wrappers that share the same owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Iterator;
import java.util.NavigableSet;

/**
 * Navigable-set view that forwards to the wrapped set, checks each returned element with the
 * session and marks the owner dirty when an element is polled.
 */
public class TrackedNavigableSet extends TrackedSortedSet implements NavigableSet {

    public TrackedNavigableSet(NavigableSet s, Jod o, boolean sub) {
        super(s, o, sub);
    }

    private NavigableSet set() {
        return (NavigableSet) collection;
    }

    /**
     * Returns its argument unchanged after the session check, so a null result such as lower on
     * the smallest element is still passed through the check.
     */
    private static Object checked(Object o) {
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object lower(Object e) {
        return checked(set().lower(e));
    }

    public Object floor(Object e) {
        return checked(set().floor(e));
    }

    public Object ceiling(Object e) {
        return checked(set().ceiling(e));
    }

    public Object higher(Object e) {
        return checked(set().higher(e));
    }

    public Object pollFirst() {
        // The owner is marked dirty before the poll, so this happens even on an empty set, where
        // null comes back.
        makeDirty();
        return checked(set().pollFirst());
    }

    public Object pollLast() {
        makeDirty();
        return checked(set().pollLast());
    }

    public NavigableSet descendingSet() {
        // Sub-views are new wrappers created with sub set to true and share this set's owner.
        return new TrackedNavigableSet(set().descendingSet(), owner, true);
    }

    public Iterator descendingIterator() {
        // The iterator takes only the owner and has no sub flag, unlike the set views.
        return new TrackedIterator(set().descendingIterator(), owner);
    }

    public NavigableSet subSet(Object fromElement, boolean fromInclusive, Object toElement, boolean toInclusive) {
        return new TrackedNavigableSet(set().subSet(fromElement, fromInclusive, toElement, toInclusive), owner, true);
    }

    public NavigableSet headSet(Object toElement, boolean inclusive) {
        return new TrackedNavigableSet(set().headSet(toElement, inclusive), owner, true);
    }

    public NavigableSet tailSet(Object fromElement, boolean inclusive) {
        return new TrackedNavigableSet(set().tailSet(fromElement, inclusive), owner, true);
    }

}
