package com.bralevo.enhancer.jvmlib;

/**
 * This interface is used with methods that need to compare two objects
 * without any prior knowledge of them. An implementation of it is
 * passed as a parameter.
 */
public interface Comparator {

	/**
	 * Return 0 if a == b. Return < 0 if a < b. Return > 0 if a > b.
	 */
	int compare(Object a, Object b);

}
