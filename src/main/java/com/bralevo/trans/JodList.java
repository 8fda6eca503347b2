/*
 * Abstract list of jods that marks each member by setting the list's flag bit on it.
 */
package com.bralevo.trans;

import java.util.Enumeration;

public abstract class JodList {
	int flag;
	
	JodList(int flag) {
		this.flag = flag;
	}

	abstract void add(Jod jod);
	abstract JodListEnumeration elements();
	abstract Enumeration iterator(int category);
}
