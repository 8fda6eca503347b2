package com.bralevo.odmg3;

import java.util.Set;

/**
 * odmg3.0 extends Collection but here we extend Set because
 * we wanted an iterator
 */

public interface DSet extends DCollection, Set {
	/**
	 * Each of these returns a new set and leaves the operands unchanged.
	 */
	public DSet union(DSet s);
	public DSet intersection(DSet s);
	public DSet difference(DSet s);
	public boolean subsetOf(DSet s);
	public boolean properSubsetOf(DSet s);
	public boolean supersetOf(DSet s);
	public boolean properSupersetOf(DSet s);
}
