package com.bralevo.odmg3;

import java.util.List;

/**
 * List is extended because org.odmg spec wants an iterator.
 */

public interface DArray extends DCollection, List {
	/**
	 * Grows capacity only; it never changes size.
	 */
	public void resize(int capacity);
}
