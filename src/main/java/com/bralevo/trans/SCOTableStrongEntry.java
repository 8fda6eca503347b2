package com.bralevo.trans;

/**
 * SCOTableStrongEntry is a strongly referencing entry in the
 * SCOTableStrong hash table.
 */

class SCOTableStrongEntry {
	
    /**
     * The SCO is held strongly, so an entry keeps both SCO and owner reachable until it is
     * removed.
     */
    Object sco;
    Jod owner;
    SCOTableStrongEntry next;
    
    SCOTableStrongEntry(Object sco, Jod owner, SCOTableStrongEntry next) {
    	this.sco = sco;
    	this.owner = owner;
    	this.next = next;
    }

}
