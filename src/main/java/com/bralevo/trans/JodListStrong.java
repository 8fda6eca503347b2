/*
 * Singly linked list holding its jods strongly; add appends a jod only when the list's flag bit is
 * off on it, then sets that bit, so each jod is listed at most once.
 */
package com.bralevo.trans;

import java.util.Enumeration;

public class JodListStrong extends JodList {

	JodListStrongNode head = null;
	JodListStrongNode tail = null;
	
	JodListStrong(int flag) {
		super(flag);
	}

	synchronized void add(Jod jod) {
		if (jod._vj_no(flag)) {
			JodListStrongNode node = new JodListStrongNode(jod);
			if (tail==null)
				head = node;
			else
				tail.next = node;
			tail = node;
			jod._vj_putYes(flag);
		}
	}

	JodListEnumeration elements() {
		return new JodListStrongEnumeration(this);
	}
	
	Enumeration iterator(int category) {
		return new JodListStrongIterator(this, category);
	}
}
