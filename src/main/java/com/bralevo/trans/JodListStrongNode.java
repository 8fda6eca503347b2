/*
 * Singly linked node that holds a strong reference to one jod.
 */
package com.bralevo.trans;

class JodListStrongNode {
	Jod jod;
	JodListStrongNode next;
	JodListStrongNode(Jod jod) {
		this.jod = jod;
	}
}
