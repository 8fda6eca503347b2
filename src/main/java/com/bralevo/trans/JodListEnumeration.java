/*
 * Cursor over a jod list that can also unlink the jod it last returned.
 */
package com.bralevo.trans;

interface JodListEnumeration {

	public Jod nextJod();
	public void removeJod();
}
