package com.bralevo.fund;

import java.util.NoSuchElementException;

/**
 * Handle enumeration backed by a server-side cursor; further batches
 * of handles are fetched from the server on demand.
 */
public class GCursor extends GHandleEnumeration {
	private static 
	final int MAX_CURSOR_BATCH_SIZE	= 64*1024;
	int cursorID;
	int requestBatchSize;				// number of handles to request at a time
		boolean endOfCursor = false;	// true -> end of cursor reached
		int initialFetchCount;			// number of handles to get initially (0 at the end)
    Session session;					// session the cursor belongs to
    
	public final String toString() {
		int j;
		StringBuffer sb = new StringBuffer();
		
		sb.append( " cursorID=" + cursorID);
		sb.append( " requestBatchSize=" + requestBatchSize);
		sb.append( " endOfCursor=" + endOfCursor);
		sb.append( " currentPosition=" + currentPosition);
		sb.append( " resultSize=" + resultSize);
		sb.append( " initialFetchCount=" + initialFetchCount);
		sb.append( " harray=");
		for (j=0; j < harray.length; j++)
			sb.append( " "+harray[j].toString());
		return new String(sb);
	}
	//------------------------------------------------------------------------
	// constructor
	GCursor(Session s, Handle[] array, int id, int fetchCount) {
		this(s, array, id, fetchCount, 100);
	}
	GCursor(Session s, Handle[] array, int id, int fetchCount, int rbs) {
		super(array);
		session = s;
		cursorID = id;
		// Sizes above 64K are clamped; for example a request of 100000 becomes 65536.
		requestBatchSize = (rbs <= MAX_CURSOR_BATCH_SIZE) ? rbs : MAX_CURSOR_BATCH_SIZE;
		initialFetchCount = (fetchCount <= MAX_CURSOR_BATCH_SIZE) ? fetchCount : MAX_CURSOR_BATCH_SIZE;
		
		// Fewer handles than requested at first means the server has nothing more.
		if (array.length < initialFetchCount)
			endOfCursor = true;
	}
	/**
	 * return the ID of the cursor
	 */
	public final 
	int getCursorID() {
		return(cursorID);
	}
	/**
	 * default is to request 100 handles at a time
	 * @param n
	 */
	public final 
	void setRequestBatchSize(int n) {
		// No clamping or validation here; a value below 1 fails later in nextBatch().
		requestBatchSize = n;
	}
	/** 
	 * return the request batch size
	 */
	public final 
	int getRequestBatchSize() {
		return(requestBatchSize);
	}
	//------------------------------------------------------------------------
	// HandleEnumeration interface
	/**
	 * True if there are still handles to process,
	 * it may require a call to the server.
	 * @return true if there are still Handles left in the cursor
	 * false otherwise
	 */
	public boolean 
	hasMoreHandles() {
		// The local array is used up, so the next batch is fetched before answering.
		if (endOfCursor == false && currentPosition == resultSize) {
			fetchCursor(requestBatchSize);
			if (endOfCursor == false)
				return(true);
			else
				return(resultSize != 0);
		}
        else {
			return(currentPosition < resultSize);
		}
	} //hasMoreHandles
	/**
	 *
	 * @return the next handle
	 * @exception NoSuchElementException if no more handles in this enumeration
	 */
	public Handle 
	nextHandle() {
		// Each branch returns only if a handle is available; otherwise NoSuchElementException is
		// thrown.
		if(endOfCursor == false) {
			if(currentPosition < resultSize) {
				return harray[currentPosition++];
			}
			else {
				fetchCursor(requestBatchSize);
				if (endOfCursor == false) {
					return harray[currentPosition++];
				}
				else if (resultSize != 0) {
					return harray[currentPosition++];
				}
			}
		}
		else {
			if(currentPosition < resultSize) {
				return harray[currentPosition++];
			}
		}
		throw new NoSuchElementException();      
	} //nextHandle
    
	/**
	 * Gets the next batch of handles in the cursor.
	 * 
	 * Contacts the server only if there are
	 * no more handles left locally.
	 * @return next set of Handles
	 * @exception NoSuchElementException when all the handles have
	 * been removed
	 * @exception VException if requestBatchSize < 1
	 */
	public HandleVector 
	nextBatch() {
        if(requestBatchSize < 1 ) {
            throw new VException(9802);
        }
		else if(endOfCursor == true && (resultSize == 0 || currentPosition == resultSize)) {
			throw new NoSuchElementException();
		}
		else {
			HandleVector hv = null;
			// The first call after creation serves the initial fetch before handles left over in
			// the array.
			if(initialFetchCount > 0) return fetchFirstBatch();
			int len = harray.length - currentPosition;
			if(len > 0) return fetchBatchFromUnusedArray(len);
			if(endOfCursor == false) {
				hv = fetchCursor(requestBatchSize);
                if (endOfCursor == true && resultSize == 0)
                    throw new NoSuchElementException();
				// Handles are returned in the vector, so the local array is emptied and marked
				// used up.
				harray = new Handle[0];
				currentPosition = resultSize;
			}
			return hv;
		}
	}
	/**
	 * Fetches the next batch of handles in this cursor,
	 * using newBatchSize as the new request batch size.
	 * 
	 * Decreases newBatchSize to MAX_CURSOR_BATCH_SIZE
	 * if necessary instead of throwing an exception.
	 * @return the next batch of handles in this cursor
	 * @exception NoSuchElementException at the end of this cursor
	 * @exception VException if newBatchSize < 1
	 */
	public HandleVector 
	nextBatch(int newBatchSize) {
		// Large sizes are clamped but sizes below 1 still make nextBatch() throw.
		requestBatchSize = (newBatchSize <= MAX_CURSOR_BATCH_SIZE) ? newBatchSize : MAX_CURSOR_BATCH_SIZE;
		return(nextBatch());
	}
	/**
	 * size of this handle array
	 */
	public 
	int size() {
		return(harray.length);
	}
	/**
	 * releases the cursor in the server
	 */
	public 
	void invalidateCursor() {
        session.hidden()._releaseCursor(cursorID);
	}
	//------------------------------------------------------------------------
	/**
	 * fetches the next batch and continues setting the state accordingly
	 */
	private HandleVector 
	fetchCursor(int batchSize) {
		// Replaces the local array with the fetched batch and resets the position to 0.
		HandleVector hv = session.hidden()._fetchCursor(cursorID, batchSize);
        currentPosition = 0;
        resultSize = hv.size();
        harray = new Handle[resultSize];
	   	hv.copyIntoArray(harray);
    	// A short batch marks the end; for example 40 handles for a request of 100 sets
    	// endOfCursor.
    	if(resultSize < batchSize) {
    	    endOfCursor = true;
    	}
        return(hv);
	}
    HandleVector
    fetchFirstBatch() {
        HandleVector hv = null;
        Handle[] useArray = null;
    	Handle[] unusedArray = null;
    	useArray = new Handle[harray.length - currentPosition];
    	System.arraycopy(harray, currentPosition, useArray, 0, harray.length - currentPosition);
        // Initial handles fit in one batch, so the server tops them up to requestBatchSize.
        if(initialFetchCount <= requestBatchSize) {
            hv = session.newHandleVector(useArray);
            int unFetched = harray.length - currentPosition;
            int fetchCount = requestBatchSize - unFetched;
            if(fetchCount > 0) {
                HandleVector hv2 = fetchCursor(fetchCount);
                hv = hv.concatWith(hv2);
            } else if (fetchCount<=0) {
                // Unreachable when the initial fetch is at most the batch size and handles remain
                // unused; handles the rest case.
                int remain = resultSize - currentPosition;
                Handle[] uArray = new Handle[requestBatchSize];
                if (remain >= requestBatchSize) {
                    System.arraycopy(harray, currentPosition, uArray, 0, requestBatchSize);
                    // want to return requestBatchSize
                    hv = session.newHandleVector(uArray);
                    currentPosition += requestBatchSize;
                    return hv;
                } else {
                    //arraycopy remain elements
                    System.arraycopy(harray, currentPosition, uArray, 0, remain);
                    HandleVector hv2 = fetchCursor(requestBatchSize-remain);
                    Handle[] tmpArray = hv2.asArray();
                    System.arraycopy(tmpArray, 0, uArray, remain, tmpArray.length);
                    hv = session.newHandleVector(uArray);
                    //fetchCursor sets currentPosition
                    
                }
            }
        	harray = new Handle[0];
        	currentPosition = resultSize;
        	initialFetchCount = 0;
            return hv;
        }
        else {
            // More were fetched initially than one batch; the next requestBatchSize are returned
            // and the rest kept. For example 250 initial with batch 100 keeps 150.
            int usedNumber = requestBatchSize;
            Handle[] usedArray = null;
            int unUsedCount = resultSize - currentPosition - usedNumber;
            if(unUsedCount > 0) {
                usedArray = new Handle[usedNumber];
                System.arraycopy(harray, currentPosition, usedArray, 0, usedNumber);
                unusedArray = new Handle[unUsedCount];
                System.arraycopy(harray, currentPosition + usedNumber, unusedArray, 0, unUsedCount);
                harray = unusedArray;
                resultSize = unUsedCount;
                currentPosition = 0;
            }
            else {
                usedArray = new Handle[resultSize - currentPosition];
                System.arraycopy(harray, currentPosition, usedArray, 0, resultSize - currentPosition);
                currentPosition = resultSize;
            }
            initialFetchCount = 0;
            hv = session.newHandleVector(usedArray);
            return hv;
        }
    }
    HandleVector
    fetchBatchFromUnusedArray(int len) {
        HandleVector hv = null;
    	Handle[] useArray = null;
    	Handle[] unusedArray = null;
    	
    	useArray = new Handle[harray.length - currentPosition];
    	System.arraycopy(harray, currentPosition, useArray, 0, harray.length - currentPosition);
        // Leftover handles fit in one batch, so the shortfall is fetched from the server; for
        // example 30 left with batch 100 fetches 70.
        if(requestBatchSize >= len) {
            hv = session.newHandleVector(useArray);
            int fetchCount = requestBatchSize - len;
            if(fetchCount > 0) {
                HandleVector hv2 = fetchCursor(fetchCount);
                hv = hv.concatWith(hv2);
            }
        	harray = new Handle[0];
        	currentPosition = resultSize;
            return hv;
        }
        else {
            // Only part of the leftovers is returned; the remainder becomes the new local array
            // starting at 0.
            Handle[] usedArray = new Handle[requestBatchSize];
            System.arraycopy(harray, currentPosition, usedArray, 0, requestBatchSize);
            int unusedNumber = len - requestBatchSize;
            unusedArray = new Handle[unusedNumber];
            System.arraycopy(harray, currentPosition+requestBatchSize, unusedArray, 0, unusedNumber);
            harray = unusedArray;
            resultSize = unusedNumber;
            currentPosition = 0;
            hv = session.newHandleVector(usedArray);
            return hv;
        }
    }
    
}
