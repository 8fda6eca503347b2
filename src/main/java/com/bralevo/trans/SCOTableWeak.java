package com.bralevo.trans;

import com.bralevo.fund.Handle;
import com.bralevo.fund.VException;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 * SCOTableWeak is a weak reference implementation of the SCOTable
 * class. It behaves just like a Hashtable associating the SCOs with
 * their owning Jods, without keeping the SCOs reachable.
 */

class SCOTableWeak extends SCOTable {
	
	/**
	 * Buckets are doubly linked. An entry dequeued after collection can unlink itself through its
	 * own prev and index, without scanning the chain.
	 */
	SCOTableWeakEntry[] table = new SCOTableWeakEntry[INIT_SIZE];
    int count = 0;
    /**
     * The table is rehashed at 1001 * 0.75 = 750 entries.
     */
    int threshold = (int)(INIT_SIZE*LOAD_FACTOR); 
    /**
     * Every entry registers with this queue. Once its SCO is collected, the entry appears here.
     */
    ReferenceQueue queue;
    
    final static int INIT_SIZE = 1001;
    final static float LOAD_FACTOR = 0.75f;
    
    SCOTableWeak() {
    	queue = new ReferenceQueue();
    }
    
    Jod _get (Object sco) {
        if (sco == null) return null;
        int index = (System.identityHashCode(sco) & 0x7FFFFFFF) % table.length;
        SCOTableWeakEntry e = table[index];
        while (e!=null) {
            // A cleared reference returns null, which never matches a non-null sco.
            if (sco==e.get()) return e.owner;
            e=e.next;
        }
        return null;
    }

    void _put (Object sco, Jod owner) {
        Handle handle = null;
        if ( owner != null ) { 
            if ( !owner._vj_clearedFromCache )
                handle = owner._vj_getHandle();
        }
        if (sco == null || handle == null) return;
        // Collected entries are purged before inserting. This keeps count close to the number of
        // live entries before a possible rehash.
        cleanupUnreferencedEntries(); 
        // get entry, its previous and next entry and its index if there is one
    	int index = (System.identityHashCode(sco) & 0x7FFFFFFF) % table.length;
    	SCOTableWeakEntry head = table[index];
    	SCOTableWeakEntry e = head;
    	SCOTableWeakEntry next = null;
    	while(e!=null) {
    		// next is saved before the comparison, so that a deletion can relink around e.
    		next = e.next;
    		if (sco == e.get()) break;
    		e=next;
    	}
        if (e!=null) {
            // was already in table => delete if no owner, update otherwise
            if (owner==null) {
                // delete
        		SCOTableWeakEntry prev = e.prev;
                if (prev==null) table[index]= next; 
                else prev.next = next;
                if (next!=null) next.prev = prev;
                // Index -1 marks the entry as removed. A later poll of the queue then does not
                // unlink it a second time.
                e.index = -1;
                e.prev = e.next = null;
                e.owner = null;
                // update count
                count--;
            } else {
                //update entry
                e.owner = owner;
            }
        } else if (owner != null) {
			// was not in table => insert
            table[index] = new SCOTableWeakEntry(sco,owner,head,index, queue);
			// update count
            count++;
			// rehash if necessary
            if (count >= threshold) this.rehash(); 
	    } 
    }

    void _clean (TransSession session) {
    	SCOTableWeakEntry[] theTable = table;
	SCOTableWeakEntry e = null;
	SCOTableWeakEntry prev = null;
	SCOTableWeakEntry next = null;
	int length = theTable.length;
	int index = 0;
	while(index<length) {
	    // get first entry 
	    e = theTable[index];
	    // iterate over sentries
	    while (e!=null) {
    		// get next entry
		prev = e.prev;
		// Both links are read before this entry's own links are cleared.
		next = e.next;
		// delete invalid entries and entries owned by this session
		Handle handle = null;
                try {
		    if ( ! e.owner._vj_clearedFromCache ) {
		    	handle = e.owner._vj_getHandle();
		    }
                } catch (VException v) {
		    // Errno 9812 is treated as having no handle, so the entry is removed. Any other error
		    // stops the sweep part-way through.
		    if ( v.getErrno() != 9812 ) {
			throw v;
		    }		    
		}
		if (handle == null 
                    || handle.session() == session ) {
	    	// adjust links
		    if (prev==null) theTable[index] = next;
		    else prev.next = next;
		    // Keeps the back link of the following entry consistent with the chain.
		    if (next!=null) next.prev = prev;
		    // set to next
		    e.index = -1;
		    e.prev = e.next = null;
		    e.owner = null;
		    // update count
		    count--;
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
        SCOTableWeakEntry[] old_table = table;
        int old_length = old_table.length;
         
        // create new table
        int new_length = 2*old_length+1;
        SCOTableWeakEntry[] new_table = new SCOTableWeakEntry[new_length];
         
        // iterate over all entries in old map
        for (int index=0; index<old_length;index++) {
        	SCOTableWeakEntry e = old_table[index];
        	while (e!=null) {
            	SCOTableWeakEntry next = e.next;
        		// ensure that sco has not been finalized or cleared
        		Object sco = e.get();
        		// A collected SCO is dropped rather than moved. Its entry may still come off the
        		// queue later, where index -1 makes it be skipped.
        		if (sco!=null)  {
        			// get identity hashCode of sco
        			int hash = System.identityHashCode(sco);
        			// determine new index of e
        			int new_index = (hash & 0x7FFFFFFF) % new_length;
        			// append e to new bucket
        			e.prev = null;
        			e.next = new_table[new_index];
        			// Maintains the back link so that later unlinking via prev still works.
        			if (e.next != null) e.next.prev = e;
        			// The stored index must name the new bucket, because queue cleanup unlinks
        			// through table[e.index].
        			new_table[new_index] = e;  
        			// update the index of the entry
        			e.index = new_index;
        		} else {
        			// set e
        			e.prev = e.next = null;
        			e.index = -1;
        			e.owner = null;
        			// update count
        			count--;
        		}
            	// continue with next entry
            	e = next;
        	}
        }
        // set new table
        table = new_table;
        // reset threshold
        threshold = (int) (new_length*LOAD_FACTOR);
    }
    
    /**
     * Drains the whole queue. An entry is unlinked and counted only while index is not -1. In
     * every case its links and owner are cleared.
     */
    private void cleanupUnreferencedEntries() {
    	Reference ref = queue.poll();
    	while (ref!=null) {
    		SCOTableWeakEntry e = (SCOTableWeakEntry)ref;
    		// remove the entry if necessary
    		if (e.index!=-1) {
    			SCOTableWeakEntry prev = e.prev;
    			SCOTableWeakEntry next = e.next;
    			if (prev==null) table[e.index] = next; 
    			else prev.next = next;
    			if (next!=null) next.prev = prev;
    			// update count
    			count--;
    			// set e
    			e.index = -1;
    		}
    		// nullify all links
    		e.prev = e.next = null;
    		// Clearing owner releases the Jod held by the dead entry.
    		e.owner = null;
    		ref = queue.poll();
    	}
    }
    
}
