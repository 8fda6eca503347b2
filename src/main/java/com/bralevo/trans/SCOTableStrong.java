package com.bralevo.trans;

import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;

/**
 * SCOTableStrong is a strong reference implementation of the SCOTable
 * class. It behaves just like a Hashtable associating the SCOs with
 * their owning Jods.
 */

class SCOTableStrong extends SCOTable {
	
	/**
	 * This is a chained hash table keyed by identity. Entries match by reference (==), never by
	 * equals().
	 */
	SCOTableStrongEntry[] table = new SCOTableStrongEntry[INIT_SIZE];
    int count = 0;
    /**
     * The table is rehashed at 101 * 0.75 = 75 entries.
     */
    int threshold = (int)(INIT_SIZE*LOAD_FACTOR); 
    
    final static int INIT_SIZE = 101;
    final static float LOAD_FACTOR = 0.75f;
    
    Jod _get (Object sco) {
        if (sco == null) return null;
        // Masking the sign bit keeps the index non-negative before the modulo.
        int index = (System.identityHashCode(sco) & 0x7FFFFFFF) % table.length;
        SCOTableStrongEntry e = table[index];
        while (e!=null) {
            if (sco==e.sco) return e.owner;
            e=e.next;
        }
        return null;
    }

    void _put (Object sco, Jod owner) {
        Handle handle = null;
        // An owner that is null or cleared from the cache gives no handle, and the call then
        // returns without touching the table.
        if ( owner != null && !owner._vj_clearedFromCache) {
            handle = owner._vj_getHandle();
        }
        if (sco == null || handle == null) return;
    	// get entry, its previous and next entry and its index if there is one
    	int index = (System.identityHashCode(sco) & 0x7FFFFFFF) % table.length;
    	SCOTableStrongEntry head = table[index];
    	SCOTableStrongEntry e = head;
        SCOTableStrongEntry prev = null;
    	while(e!=null) {
    	    if (sco == e.sco) break;
    	    prev = e;
    	    e=e.next;
    	}
        if (e!=null) {
            // was already in table => delete if no owner, update otherwise
            if (owner==null) {
                // delete
                if (prev==null) table[index]= e.next; 
                else prev.next = e.next;
                // update count
                count--;
            } else {
                //update entry
                e.owner = owner;
            }
        } else if (owner != null) {
			// was not in table => insert
            table[index] = new SCOTableStrongEntry(sco,owner,head);
			// update count
            count++;
			// rehash if necessary
            if (count >= threshold) this.rehash(); 
	    } 
    }

    /**
     * Removes entries whose owner has no handle, or whose handle belongs to this session. Entries
     * of other sessions stay. The table size and threshold do not change.
     */
    void _clean (TransSession session) {
    	SCOTableStrongEntry[] theTable = table;
	SCOTableStrongEntry e = null;
	SCOTableStrongEntry prev = null;
	SCOTableStrongEntry next = null;
	int length = theTable.length;
	int index = 0;
	while(index<length) {
	    // get first entry 
	    e = theTable[index];
	    prev = null;
	    // iterate over sentries
	    while (e!=null) {
    		// get next entry
		next = e.next;
		// delete invalid entries and entries owned by this session
		Handle handle = null;
		try {
		    // Errno 9812 is treated as having no handle, so the entry is dropped. Any other error
		    // propagates, and entries already removed stay removed.
		    if (! e.owner._vj_clearedFromCache) {
			handle = e.owner._vj_getHandle();
		    }
		} catch (VException v) {
		    if (v.getErrno() != 9812) throw v;
		}

		// prev moves forward only when an entry is kept, so consecutive removals relink to the
		// last kept entry.
		if (handle == null
		    || handle.session() == session ) {
	    	// adjust links
		    if (prev==null) theTable[index] = next;
		    else prev.next = next;
		    // update count
		    count--;
		} else {
		    // set prev to e
		    prev = e;
		}
		// set e to next entry
		e = next;
	    }
	    // increase index
	    index++;
	}
    }

    /**
     * Rehashes the internal hash table. The number of buckets is multiplied by
     * two plus one. All associated SCOEntries are rehashed within their
     * buckets.
     */
    private void rehash() {
    	
        // remember old map
        SCOTableStrongEntry[] old_table = table;
        int old_length = old_table.length;
        
        // create new table
        int new_length = 2*old_length+1;
        // Sizes stay odd: 101, 203, 407. The new threshold is 203 * 0.75 = 152.
        SCOTableStrongEntry[] new_table = new SCOTableStrongEntry[new_length];
        
        // iterate over all entries in old map
        for (int index=0; index<old_length;index++) {
        	// Entries are moved rather than copied. Their order within a chain can reverse.
        	SCOTableStrongEntry e = old_table[index];
        	while (e!=null) {
            	SCOTableStrongEntry next = e.next;
            	// get identityHashCode of e
            	int hash = System.identityHashCode(e.sco);
            	// determine new index of e
    			int new_index = (hash & 0x7FFFFFFF) % new_length;
            	// append e to new bucket
            	e.next = new_table[new_index];
            	new_table[new_index] = e;  	
            	// continue with next entry
            	e = next;
        	}
        }
        // set new table
        table = new_table;
        // reset threshold
        threshold = (int) (new_length*LOAD_FACTOR);
    }

}
