/*
 * Weak reference to an SCO, registered with a queue, that is also a doubly linked bucket node
 * holding the owner Jod and its bucket index.
 */
package com.bralevo.trans;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * SCOTableWeakEntry is a weakly referencing entry in the
 * SCOTableWeak hash table.
 */

final class SCOTableWeakEntry extends WeakReference {

	SCOTableWeakEntry prev;
     SCOTableWeakEntry next;
    /**
     * -1 marks an entry unlinked from the table.
     */
    int index;
    Jod owner;
    
    SCOTableWeakEntry(Object sco, Jod owner,
                      SCOTableWeakEntry next, int index,
                      ReferenceQueue queue) {
    	super(sco,queue);
    	this.owner = owner;
    	this.index = index;
    	// Goes in front of the old head and sets its back link.
    	if (next!=null) {
    		this.next = next;
    		next.prev = this;
    	}
    }
    
}
