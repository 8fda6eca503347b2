/*
 * Abstract table mapping Long keys to jods, with plain and category-filtered iteration.
 */
package com.bralevo.trans;

import java.util.Enumeration;
import java.util.Iterator;

public abstract class JodTable {

	abstract Jod get(Long key);
	
	abstract void put(Long key, Jod jod);
	
	abstract void remove(Long key);
	
	abstract Iterator iterator();
	
	abstract Enumeration iterator(int category); 
}
