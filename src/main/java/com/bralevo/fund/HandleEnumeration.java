/*
 * Enumeration of Handles that can also yield them as an array or in HandleVector batches.
 */
package com.bralevo.fund;

import java.util.Enumeration;

public interface HandleEnumeration extends Enumeration {
    public boolean hasMoreHandles();
    public Handle nextHandle();
    public Handle[] asArray();
    public HandleVector nextBatch();
    public HandleVector nextBatch(int nHandles);
    public void invalidateCursor();
}
