/*
 * Walks a fixed Handle array with one position counter bounded by resultSize, and single reads and
 * batch reads advance that same position. GCursor refills these protected fields, and nextElement
 * turns each handle into its object.
 */
package com.bralevo.fund;

import java.util.NoSuchElementException;

class GHandleEnumeration implements HandleEnumeration {
	//------------------------------------------------------------------------
	// state
	protected Handle[] harray;
	protected int currentPosition;
	protected int resultSize;

    //------------------------------------------------------------------------
	// constructor
	
	public GHandleEnumeration(Handle[] array) {
		harray = array;
		currentPosition = 0;
        // A null array gives resultSize 0, so hasMoreHandles is false and both nextHandle and
        // nextBatch throw.
        resultSize = (array == null ? 0 : array.length);
	}
	//------------------------------------------------------------------------
	// HandleEnumeration interface
    public boolean 
    hasMoreHandles() {
		return(currentPosition < resultSize);
	}
    public boolean
	hasMoreElements() {
		return hasMoreHandles();
	}
    public Handle
	nextHandle() {
		if(currentPosition < resultSize) {
			return harray[currentPosition++];
		}
		throw new NoSuchElementException();
	}
    public Object
	nextElement() {
		return ((MHandle)nextHandle()).handleToObject();
	}

	public HandleVector 
	nextBatch() {
        return nextBatch(100);
	}
	
	public HandleVector 
	nextBatch(int requestSize) {
        if((resultSize == 0) || (currentPosition == resultSize)) {
			throw new NoSuchElementException();
        }
		
        Handle[] tmpHandleArray;
        // Returns at most requestSize handles: with 250 handles, position 200 and request 100, the
        // 50 remaining handles are copied and the position moves to 250.
        if(resultSize - currentPosition >= requestSize) {
            tmpHandleArray = new Handle[requestSize];
            System.arraycopy(harray, currentPosition, tmpHandleArray, 0,
                             requestSize);
            currentPosition += requestSize;
        } else {
            int actualSize = resultSize - currentPosition;
            tmpHandleArray = new Handle[actualSize];
            System.arraycopy(harray, currentPosition, tmpHandleArray, 0,
                             actualSize);
            currentPosition = resultSize;
        }
        // harray[0] exists here because the check above rejects an empty result.
        return(harray[0].session().newHandleVector(tmpHandleArray));
	}
	public void 
	invalidateCursor() {}
	
	public Handle[]
	asArray() {
		// Returns the internal array itself, and only before any handle has been read.
		if(currentPosition == 0)
			return harray;
		else
			throw new NoSuchElementException();
	}
}
