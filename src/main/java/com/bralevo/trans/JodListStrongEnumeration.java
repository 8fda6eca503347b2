/*
 * Walks a JodListStrong from its head, keeping the previous node so that removeJod can unlink the
 * current node.
 */
package com.bralevo.trans;

class JodListStrongEnumeration implements JodListEnumeration, Cloneable {

	JodListStrong list;
	JodListStrongNode node = null;
	JodListStrongNode prev = null;

	JodListStrongEnumeration(JodListStrong list) {
		this.list = list;
	}

	public Jod nextJod() {
		JodListStrongNode next;
		if (node==null)
			next = list.head;
		else
			next = node.next;
		Jod jod = null;
		if (next==null) {
			return jod;
		} else {
			jod = (Jod)next.jod;
			// After removeJod, node steps back to prev, so the next call continues at the removed
			// node's successor, or at the new head when prev was null.
			prev = node;
			node = next;
			return jod;
		}
	}

	public void removeJod() {
		JodListStrongNode next = node.next;
		if (prev==null) {
			list.head = next;
		} else 
			prev.next = next;
		if (next==null) 
			list.tail = prev;
		node = prev;
	}
	
	/**
	 * Copies the cursor position so a clone can look ahead without moving this enumeration.
	 */
	public Object clone() {
		JodListStrongEnumeration enumeration = new JodListStrongEnumeration(list);
		enumeration.node = node;
		enumeration.prev = prev;
		return enumeration;
	}
}
