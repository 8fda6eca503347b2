/*
 * Cursor over a JodListWeak that unlinks the nodes of collected jods as it passes them. A removed
 * node is marked by its next pointing to itself. When the cursor finds its current node marked, or
 * has counted more steps than countOfJod, it dumps the CircularFile log and repositions by
 * scanning back from the tail for the node's predecessor.
 */
package com.bralevo.trans;

import java.io.PrintStream;

class JodListWeakEnumeration implements JodListEnumeration, Cloneable {

	JodListWeak list;
	JodListWeakNode node;
	// number of nodes passed; bounds the traversal against list.countOfJod
	int countOfElemTraversed;
	/**
	 * Scan position used while repositioning.
	 */
	JodListWeakNode newNode;
	
	JodListWeakEnumeration(JodListWeak list) {
		this.list = list;
		countOfElemTraversed = 0;  
		if (node != null) {
			list.debugFile.print("NOTE: new enumeration ");
			list.debugFile.print(this);
			list.debugFile.println(" current node has now been set to null!");
			node = null;
		}
	}

	public Jod nextJod() {
		JodListWeakNode next;
		// Two cases lead here: there is no current node yet, or the current node was removed and
		// now links to itself.
		if (node == null || node.next == node) {
			if (node != null && node == node.next) {
				// The current node has been removed from the list.
				list.debugFile.print("WARNING: In the enumeration ");
				list.debugFile.print(this);
				list.debugFile.print(" of JodListWeak ");
				list.debugFile.print(list);
				list.debugFile.print(", the current node ");
				list.debugFile.print(node);
				list.debugFile.println(" links to itself!");
				PrintStream strm = list.debugFile.preDump("JLW", ".txt");
				if (strm != null) {
					strm.print("Prevented infinite loop in JodListWeak ");
				    strm.println(list);
				    strm.print(", countOfElemTraversed = ");
				    strm.print(countOfElemTraversed);
					strm.print(", countOfJod =");
					strm.println(list.countOfJod);
					strm.println("Dump of recent operations:");
					list.debugFile.dump(strm);
					list.debugFile.postDump(strm);
				}
				// Search back from the tail for the removed node's predecessor
				// and continue from there.
				list.becomeModifyThread(this, true);
				int lcoj;
				synchronized(list.other) {
					lcoj = list.countOfJod;
					// The scan stops at node.prev, past the head, or after countOfJod+1 steps; for
					// example, with tail C, then B, and node.prev B at lcoj 3, it stops on B at
					// count 2.
					for (newNode = list.tail,
						 countOfElemTraversed = lcoj; // MAX iterations we spend on this linear search
						 newNode != null & newNode != node.prev & countOfElemTraversed >= 0;
						 newNode = newNode.prev,
						 countOfElemTraversed--)
						;
					// When the predecessor is found, traversal resumes after it; otherwise it
					// restarts from the head.
					if (newNode != null && countOfElemTraversed >= 0) {
						node = newNode;
						next = newNode.next;
					} else {
						node = null;
						next = list.head;
					}
				}
				list.doneModifyThread();
				// A count still equal to lcoj means the predecessor was the tail or the list was
				// empty, and a negative count means the scan gave up; either way, the enumeration
				// ends.
				if (countOfElemTraversed == lcoj || countOfElemTraversed < 0) {
					return null;
				}
			}
			else {
				node = null;
				next = list.head;
			}
		} else {
			next = node.next;
		}
		Jod jod = null;
		// Walks forward until a live jod is found or the list ends, counting each node passed.
		while (true) {
			// Traversed more nodes than the list holds: reposition as above.
				if (countOfElemTraversed > list.countOfJod)
				{
					PrintStream strm = list.debugFile.preDump("JLW", ".txt");
					if (strm != null) {
						strm.print("Prevented infinite loop in JodListWeak ");
					    strm.println(list);
					    strm.print(", countOfElemTraversed = ");
					    strm.print(countOfElemTraversed);
						strm.print(", countOfJod =");
						strm.println(list.countOfJod);
						strm.println("Dump of recent operations:");
						list.debugFile.dump(strm);
						list.debugFile.postDump(strm);
					}
					list.becomeModifyThread(this, true);
					int lcoj;
				    synchronized(list.other) {
						  lcoj = list.countOfJod;
						  // Same bounded backward scan as in the removed-node case above.
						  for (newNode = list.tail,
							   countOfElemTraversed = lcoj; // MAX iterations we spend on this linear search
							   newNode != null & newNode != node.prev & countOfElemTraversed >= 0;
							   newNode = newNode.prev,
							   countOfElemTraversed--)
							  ;
						  
						  if (newNode != null && countOfElemTraversed >= 0) {
							  node = newNode;
							  next = newNode.next;
						  } else {
							  node = null;
							  next = list.head;
						  }
					    }
						list.doneModifyThread();
						if (countOfElemTraversed == lcoj || countOfElemTraversed < 0) {
							return null;
						}
				}
			if (next == null)
				break;
			// get returns null once the jod is collected, even before the node reaches the queue.
			jod = (Jod)next.get();
			if (jod != null) {
				node = next;
				break;
			} else {
				// this jod has been gc'ed by the jvm ...
				// skip it and remove from list ...
				JodListWeakNode next_next = next.next;
				list.becomeModifyThread(this, true);
				synchronized (list.other) {
					// With no current node, the collected node is the head.
					if (node == null) {
						list.debugFile.print("In enumeration ");
						list.debugFile.print(this);
						list.debugFile.print(" of JodListWeak ");
						list.debugFile.print(list);
						list.debugFile.print(", Jod in next node ");
						list.debugFile.print(next);
						list.debugFile.print(" is null. Setting list.head to next_next node ");
						list.debugFile.print(next_next);
						list.head = next_next;	
					} else {
						list.debugFile.print("In enumeration ");
						list.debugFile.print(this);
						list.debugFile.print(" of JodListWeak ");
						list.debugFile.print(list);
						list.debugFile.print(", Jod in next node ");
						list.debugFile.print(next);
						list.debugFile.print(", after current node ");
						list.debugFile.print(node);
						list.debugFile.print(" is null. Setting node.next to next_next node ");
						list.debugFile.print(next_next);
						node.next = next_next;
					}
					if (next_next == null) {
						list.debugFile.print(", and setting list.tail to current node ");
						list.debugFile.print(node);
						list.tail = node;
					} else {
						list.debugFile.print(", and setting next_next node backpointer to current node ");
						list.debugFile.print(node);
						next_next.prev = node;
					}
					list.debugFile.println(". Removing empty next node.");
					// Self-linking lets add skip this node when it is later polled, and lets an
					// enumeration standing on it detect the removal.
					next.next = next;
					next = next_next;
				}
				list.doneModifyThread();
			}
			countOfElemTraversed++;
		}
		return jod;
	}

	/**
	 * Unlinks the node last returned by nextJod, marks it self-linked and steps back to its
	 * predecessor, so the next nextJod resumes at the successor; it needs a current node.
	 */
	public void removeJod() {
		list.becomeModifyThread(this, false);
		synchronized (list.other) {
			JodListWeakNode next = node.next;
			if (node == null || node.prev == null)
				list.head = next;
			else 
				node.prev.next = next;
			if (next == null)
				list.tail = node.prev;
			else
			    next.prev = node.prev;
			// a node linked to itself marks it as removed
			node.next = node;
			node = node.prev;
			list.countOfJod--;
		}
		list.doneModifyThread();
	}

	/**
	 * The copy shares the current node but starts its traversal count at zero.
	 */
	public Object clone() {
		JodListWeakEnumeration enumeration = new JodListWeakEnumeration(list);
		list.debugFile.print("Cloned enumeration ");
		list.debugFile.print(this);
		list.debugFile.print(" as new enumeration ");
		list.debugFile.println(enumeration);
		enumeration.node = node;
		return enumeration;
	}

}
