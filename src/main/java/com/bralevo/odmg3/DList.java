package com.bralevo.odmg3;

import java.util.List;

/**
 * List is extended because org.odmg spec wants an iterator.
 */

public interface DList extends DCollection, List {
	/**
	 * concatenate two lists
	 */
	public DList concat(DList list);
}
