package com.bralevo.trans;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

// A doubly linked node of a JodListWeak that refers to its jod weakly.
class JodListWeakNode extends WeakReference {
	JodListWeakNode next;
	JodListWeakNode prev;
	JodListWeakNode(Jod jod) {
		super(jod);
		next = null;
		prev = null;
	}
	/**
	 * With the queue registered, add finds and unlinks the node after collection; nodes built by
	 * the other constructor are never queued.
	 */
	JodListWeakNode(Jod jod, ReferenceQueue queue) {
		super(jod, queue);
		next = null;
		prev = null;
	}
}
