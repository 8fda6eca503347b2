package com.bralevo.trans;

import com.bralevo.fund.Handle;

import java.util.Enumeration;

/**
 * VEnumeration is an extension to java.util.Enumeration.
 */

public interface VEnumeration extends Enumeration {

    /**
     * This operation returns the next Handle in the enumeration
     * @see Handle
     */
    public Handle nextHandle();

    /**
     * This operation returns all Handles in the enumeration as
     * a Handle array.
     * @see Handle
     */
    public Handle[] asHandleArray();

    /**
     * This operation returns the next batch of objects in the collection
     * as a regular object array.
     * @see VEnumeration
     * @see QueryResult
     */
    public Object[] nextBatch();

    /**
     * This operation returns the next <B>size</B> objects in the collection
     * as a regular object array.
     * @param size must be > 0
     * @see VEnumeration
     * @see QueryResult
     */
    public Object[] nextBatch(int size);

    /**
     * This operation returns the next <B>size</B> objects in the collection
     * starting <B>start</B> elements from the current element
     * where the current element is determined by the last call to nextBatch().
     * @param size must be > 0
     * @param startfrom number between 1 and size
     * @param maxFetchesizeahead number between 1 and size
     * @see VEnumeration
     * @see QueryResult
     */
    public Object[] nextBatch(int size, int startfrom , int maxFetchesizeahead);


    /**
     * The batch methods above take positive sizes, with start and lookahead bounded by size.
     */
    public int size();

    /**
     * Invalidates the cursor maintained by the server by returning any cached objects to the server.
     * @see VEnumeration
     * @see QueryResult
     */
    public void invalidateCursor();


}
