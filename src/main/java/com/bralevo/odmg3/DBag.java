package com.bralevo.odmg3;

/**
 * Collection is extended because org.odmg spec wants an iterator.
 */

public interface DBag extends DCollection {
	public DBag union(DBag rhs);
	public DBag intersection(DBag rhs);
	public DBag difference(DBag rhs);
	/**
	 * Counts by identity within the equals-matched range.
	 */
	public int occurrences(Object element);
}
