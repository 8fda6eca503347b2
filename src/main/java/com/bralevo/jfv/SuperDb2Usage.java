package com.bralevo.jfv;

/**
 * Delegate class for usage messages related to SuperDb2
 */

public abstract class SuperDb2Usage {
	/**
	 * Does nothing itself; usage text comes from fullInfo, which a subclass may override.
	 */
	SuperDb2Usage() {
	}

	void fullInfo() {
	}
}
