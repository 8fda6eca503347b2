/*
 * Walks a DVector from slot 0 up to its current count, loading each element through _elementAt; it
 * takes no lock and rereads count on every call.
 */
package com.bralevo.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

final class DVectorEnumerator implements Enumeration {
    DVector vector;
    int index = 0;

    DVectorEnumerator(DVector vector) {
        this.vector = vector;
    }

    public boolean hasMoreElements() {
        return index < vector.count;
    }

    public Object nextElement() {
        if (index >= vector.count) throw new NoSuchElementException();
        return vector._elementAt(index++);
    }

}
