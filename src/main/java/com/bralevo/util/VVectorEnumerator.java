/*
 * Walks a VVector by index. It reads the vector's count field directly on every call, so elements
 * are fetched lazily through _elementAt, and changes made to the vector during the walk are seen.
 */
package com.bralevo.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * VVector enumerator.
 */

final class VVectorEnumerator implements Enumeration {
    int index = 0;
    VVector vector;

    VVectorEnumerator(VVector vector) {
        this.vector = vector;
    }

    public boolean hasMoreElements() {
        return index < vector.count;
    }

    public Object nextElement() {
        if (index >= vector.count)
            throw new NoSuchElementException();
        return vector._elementAt(index++);
    }
}
