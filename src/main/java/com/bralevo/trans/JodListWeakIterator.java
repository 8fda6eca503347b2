/*
 * Enumerates only the clean, undeleted jods of a JodListWeak. hasMoreElements looks ahead on a
 * cloned cursor, while nextElement advances the real one and throws NoSuchElementException at the
 * end.
 */
package com.bralevo.trans;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class JodListWeakIterator implements Enumeration {

	JodListWeakEnumeration weakEnumerator;
	int category;
	
	JodListWeakIterator(JodListWeak list, int category) {
		weakEnumerator = new JodListWeakEnumeration(list);
	}

	public boolean hasMoreElements() {
		boolean moreElements = false;
		Jod jod = null;
		// Looking ahead on a clone keeps the real cursor where nextElement left it.
		JodListWeakEnumeration enumeration = (JodListWeakEnumeration)weakEnumerator.clone();
		do {
			jod = enumeration.nextJod();
			if (jod==null)
				break;
		 	moreElements = !jod._vj_isDirty && jod._vj_no(Jod.OBJ_DELETED);
		} while (!moreElements);
		return moreElements;
	}

	/**
	 * Returns the next element in the enumeration.
	 *
	 */
	public Object nextElement() {
		Jod cachedObject = null;
		while (true) {
			cachedObject = weakEnumerator.nextJod();
			if (cachedObject==null)
				throw new NoSuchElementException();		
			else 
     			if (!cachedObject._vj_isDirty && cachedObject._vj_no(Jod.OBJ_DELETED))
     				return cachedObject;
			}
	}
}
