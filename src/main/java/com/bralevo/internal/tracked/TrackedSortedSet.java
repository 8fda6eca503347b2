/*
 * Adds the SortedSet operations to the tracked set wrapper by casting the inherited collection
 * field to SortedSet and forwarding to it. Subset views are rewrapped as TrackedSortedSet with the
 * same owner and sub set to true. first and last hand their element to
 * TransSession.checkIfJodIsHollowDeleted before returning it.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Comparator;
import java.util.SortedSet;

public class TrackedSortedSet extends TrackedSet implements SortedSet {

    public TrackedSortedSet(SortedSet s, Jod o) {
        super(s, o);
    }

    public TrackedSortedSet(SortedSet s, Jod o, boolean sub) {
        super(s, o, sub);
    }

    public Comparator comparator() {
        return ((SortedSet) collection).comparator();
    }

    public SortedSet subSet(Object fromElement, Object toElement) {
        return new TrackedSortedSet(((SortedSet) collection).subSet(fromElement, toElement), owner, true);
    }

    public SortedSet headSet(Object toElement) {
        return new TrackedSortedSet(((SortedSet) collection).headSet(toElement), owner, true);
    }

    public SortedSet tailSet(Object fromElement) {
        return new TrackedSortedSet(((SortedSet) collection).tailSet(fromElement), owner, true);
    }

    public Object first() {
        // An empty set makes first throw NoSuchElementException, and last does the same, so the
        // check only ever sees an element that exists.
        Object o = ((SortedSet) collection).first();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

    public Object last() {
        Object o = ((SortedSet) collection).last();
        TransSession.checkIfJodIsHollowDeleted(o);
        return o;
    }

}
