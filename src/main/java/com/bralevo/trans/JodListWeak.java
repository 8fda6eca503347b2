/*
 * Doubly linked list of jods held through weak references registered on one ReferenceQueue, so
 * nodes of collected jods are unlinked lazily. add first drains the queue to unlink those nodes,
 * then appends the new jod if its flag bit is off. Each link change runs under the monitor of
 * other and is bracketed by becomeModifyThread and doneModifyThread. These count modifiers under
 * dummy and write a suspected race to the CircularFile when another modifier is already counted.
 * countOfJod counts linked nodes and bounds enumeration traversal.
 */
package com.bralevo.trans;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Enumeration;

class JodListWeak extends JodList {

	JodListWeakNode head;
	JodListWeakNode tail;
	ReferenceQueue queue;
	/**
	 * Decremented whenever a node is unlinked; JodListWeakEnumeration compares its step count
	 * against it to detect runaway traversal.
	 */
	int countOfJod;
	// log of recent list operations
	CircularFile debugFile = null;
	// The vars below are used to detect concurrent modification of the
	// list by add() and the enumerations' nextJod() and removeJod().
	Object dummy;
	/**
	 * Lock held around every link change, both here and in the enumerations.
	 */
	Object other;
	int countModThreads = 0;
	
	JodListWeak(int flag) {
		super(flag);
		queue = new ReferenceQueue();
		countOfJod = 0;
		// The BRALEVO_JODLOG_MAXSIZE system property sizes the CircularFile, and the size is 0
		// when it is unset; a non-numeric value makes Integer.parseInt throw from the constructor.
		String MAXSIZE = System.getProperty("BRALEVO_JODLOG_MAXSIZE");
		int maxSize = 0;
		if (MAXSIZE != null)
			maxSize = Integer.parseInt(MAXSIZE);
		debugFile = new CircularFile(maxSize);
		debugFile.print("Creating JodListWeak: ");
		debugFile.println(this);
		dummy = new Object();
		other = new Object();
		countModThreads = 0;
	}

	synchronized void add(Jod jod) {
		// First unlink the nodes whose jods have been collected, then
		// append the new jod.
		JodListWeakNode prev = null, next;
		Reference r;
		JodListWeakNode node;

		r = queue.poll();
		while (r != null) {
			// Only JodListWeakNode instances are registered with this queue, so the cast holds.
			node = (JodListWeakNode) r;
			next = node.next;
			// a node linked to itself has already been removed
			if (next != node) {
				prev = node.prev;
				// The counter is raised before other is taken, so a concurrent modifier holding
				// other is logged as a race before this thread blocks.
				becomeModifyThread(null, false);
				synchronized (other) {
					if (prev == null) {
						debugFile.print("Setting queued node ");
						debugFile.print(node);
						debugFile.print("'s next node ");
						debugFile.print(next);
						debugFile.print(" as head, replacing existing head node ");
						debugFile.print(head);
						head = next;
					} else {
						debugFile.print("Setting queued node ");
						debugFile.print(node);
						debugFile.print("'s prev ");
						debugFile.print(prev);
						debugFile.print("'s next node to ");
						debugFile.print(next);
						debugFile.print(" replacing chained node ");
						debugFile.print(prev.next);
						prev.next = next;
					}
					if (next == null) {
						debugFile.print(" and setting tail to ");
						debugFile.println(prev);
						debugFile.print(" replacing old tail ");
						debugFile.print(tail);
						tail = prev;
					} else {
						debugFile.print(" and linking ");
						debugFile.print(next);
						debugFile.print(" backward to ");
						debugFile.println(prev);
						next.prev = prev;
					}
					countOfJod--;
				}
				doneModifyThread();
			}
			r = queue.poll();
		}

		// A jod that already has the flag bit set is already listed and is not appended again.
		if (jod._vj_no(flag)) {
			node = new JodListWeakNode(jod, queue);
			debugFile.print("add Jod #");
			debugFile.print(countOfJod + 1);
			debugFile.print(" node ");
			debugFile.print(node);
			becomeModifyThread(null, false);
			synchronized (other) {
				if (tail == null) {
					debugFile.println(" at head");
					head = node;
				} else {
					debugFile.print(" after tail node ");
					debugFile.println(tail);
					tail.next = node;
				}
				// The new node links back to the old tail, which is null for the first node.
				node.prev = tail;
				tail = node;
				jod._vj_putYes(flag);
				countOfJod++;
			}
			doneModifyThread();
		}
	}
	
	// Increments the count of threads modifying the list, logging a
	// suspected race if another thread is already modifying it.
	void becomeModifyThread(JodListWeakEnumeration e, boolean isNextJod) {
		synchronized (dummy) {
			if (countModThreads > 0) {
				debugFile.print("Identified suspected race in JodListWeak ");
				debugFile.print(this);
				if (e == null)
					debugFile.print(".add()");
				else {
					if (isNextJod) {
						debugFile.print(" Enumeration ");
						debugFile.print(e);
						debugFile.print(".nextJod()");
					}
					else {
						debugFile.print(" Enumeration ");
						debugFile.print(e);
						debugFile.print(".removeJod()");						
					}
				}
				debugFile.print(", otherThreads = ");
				debugFile.println(countModThreads);				
			}
			countModThreads++;
		}
	}

	// Decrements the count of threads modifying the list.
	void doneModifyThread() {
		synchronized (dummy) {
			countModThreads--;
		}
	}
		
	JodListEnumeration elements() {
		JodListEnumeration ret = new JodListWeakEnumeration(this);
		debugFile.print("Created new enumeration ");
		debugFile.println(ret);
		return ret;
	}

	Enumeration iterator(int category) {
		Enumeration ret = new JodListWeakIterator(this, category);
		debugFile.print("Created new iterator ");
		debugFile.println(ret);
		return ret;
	}

}
