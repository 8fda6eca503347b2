/*
 * Enumerates a copy of a WeakHashMap whose values are References to Jods, using the same two
 * categories: 4 matches every non-null reference, 5 only references whose Jod is still reachable
 * and not up to date. hasMoreElements remembers the matched reference and clears isNextCalled, and
 * nextElement then dereferences and returns it without advancing; called alone, nextElement scans
 * forward itself.
 */
package com.bralevo.trans;

import java.lang.ref.Reference;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.WeakHashMap;

class CachedObjectsWeakEnumerator implements Enumeration {

    Iterator iterator;
    WeakHashMap map;
    int category;
    boolean isNextCalled = true;
    boolean moreElements = false;
    /**
     * The last matched entry; only the Reference is held here, not the Jod it points to.
     */
    Reference reference = null;

    public CachedObjectsWeakEnumerator (WeakHashMap map, int cat) {
        // The copy is itself a WeakHashMap, so entries whose keys are collected can still drop out
        // of it during the enumeration.
        this.map = new WeakHashMap(map);
        this.iterator = this.map.values().iterator();
        category = cat;
    }

    public boolean hasMoreElements() {
        if (!isNextCalled) {
            return moreElements;
        }
        while (iterator.hasNext()) {
            Jod jod = null;
            reference = (Reference)iterator.next();
            if (reference == null) {
                continue;
            }
            checkJod:
            {
                switch (category) {
                    case 4:
                        // Category 4 accepts the reference without calling get(), so its referent
                        // may already be cleared when nextElement dereferences it, and null is
                        // then returned.
                        moreElements = true;
                        isNextCalled = false;
                        break checkJod;
                    case 5:
                        // only objects that are not up to date
                        jod = (Jod)reference.get();
                        // A cleared reference yields null and is skipped just like an up-to-date
                        // Jod.
                        if ((jod != null) && (!jod._vj_isUptodate))
                        {
                            moreElements = true;
                            isNextCalled = false;
                            break checkJod;
                        }
                        continue;
                    default:
                        continue;
                }
            }
            return moreElements;
        }
        moreElements = false;
        return moreElements;
    }

    public Object nextElement() {
        Jod jod = null;
        if ((isNextCalled) || (reference == null)) {
            while (iterator.hasNext()) {
                reference = (Reference)iterator.next();
                if (reference == null) {
                    continue;
                }
                checkJod:
                {
                    switch (category) {
                    case 4:
                        jod = (Jod)reference.get();
                        isNextCalled = true;
                        break checkJod;
                    case 5:
                        // only objects that are not up to date
                        jod = (Jod)reference.get();
                        if ((jod != null) && (!jod._vj_isUptodate))
                        {
                            isNextCalled = true;
                            break checkJod;
                        }
                        continue;
                    }
                }
                return jod;
            }
            throw new NoSuchElementException();
        }
        else {
            // The pending match is dereferenced only now, at hand-over.
            jod = (Jod)reference.get();
            isNextCalled = true;
            return jod;
        }
    }
}
