/*
 * Enumerates the Jod values of a copy of a map, either all of them (category 4) or only those
 * whose _vj_isUptodate is false (category 5). hasMoreElements looks ahead: it moves the iterator
 * to the next match, keeps it in jod and clears isNextCalled, so the next nextElement returns that
 * same object without advancing. nextElement can also be called on its own; it then scans forward
 * itself and throws NoSuchElementException once the iterator runs out.
 */
package com.bralevo.trans;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

class CachedObjectsStrongEnumerator implements Enumeration {

    Iterator iterator;
    HashMap map;
    int category;
    /**
     * True when no looked-ahead match is pending; it starts true so the first hasMoreElements call
     * scans.
     */
    boolean isNextCalled = true;
    boolean moreElements = false;
    Jod jod = null;

    public CachedObjectsStrongEnumerator (HashMap map, int cat) {
        // Iterating a copy keeps later changes to the caller's map from disturbing this iterator.
        this.map = new HashMap(map);
        this.iterator = this.map.values().iterator();
        category = cat;
    }

    public boolean hasMoreElements() {
        // A match found by an earlier call is still pending, so repeat the answer without
        // advancing.
        if (!isNextCalled) {
            return moreElements;
        }
        while (iterator.hasNext()) {
            jod = (Jod)iterator.next();
            checkJod:
            {
                switch (category) {
                    case 4:
                        moreElements = true;
                        isNextCalled = false;
                        break checkJod;
                    case 5:
                    // only objects that are not up to date
                    if (!jod._vj_isUptodate)
                    {
                        moreElements = true;
                        isNextCalled = false;
                        break checkJod;
                    }
                    continue;
                    // Any other category matches nothing, so hasMoreElements returns false for it.
                    default:
                        continue;
                }
            }
            return moreElements;
        }
        // Reached only when the iterator is exhausted and no found match is waiting.
        moreElements = false;
        return moreElements;
    }

    public Object nextElement() {
        if ((isNextCalled) || (jod == null)) {
            while (iterator.hasNext()) {
                jod = (Jod)iterator.next();
                checkJod:
                {
                    switch (category) {
                    case 4:
                        isNextCalled = true;
                        break checkJod;
                    case 5:
                        // only objects that are not up to date
                        if (!jod._vj_isUptodate)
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
            // Hand over the pending match and require a fresh scan on the next call.
            isNextCalled = true;
            return jod;
        }
    }
}
