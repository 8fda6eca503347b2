/*
 * Abstract cursor that yields JodTablePair entries until hasMoreElements returns false.
 */
package com.bralevo.trans;

abstract class JodTableEnumeration {

	abstract boolean hasMoreElements();
	
	abstract JodTablePair nextPair();
	
}
