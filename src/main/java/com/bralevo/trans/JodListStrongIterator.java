/*
 * Filters a JodListStrong by category: ENUM_COD_ALL yields jods with OBJ_BECOME set,
 * ENUM_COD_NONDIRTY clean undeleted ones, ENUM_COD_DIRTY dirty undeleted ones and ENUM_COD_DEAD
 * deleted ones. hasMoreElements looks ahead on a clone of the cursor, while nextElement advances
 * the real cursor and consumes the non-matching jods it passes.
 */
package com.bralevo.trans;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class JodListStrongIterator implements Enumeration {

	JodListStrongEnumeration strongEnumerator;
	int category;
	
	JodListStrongIterator(JodListStrong list, int category) {
		strongEnumerator = new JodListStrongEnumeration(list);
		this.category = category;
	}

	public boolean hasMoreElements() {
		boolean moreElements = false;
		Jod jod = null;
		// Scanning a clone leaves the shared cursor in place, so repeated calls skip nothing that
		// nextElement would return.
		JodListStrongEnumeration enumeration = (JodListStrongEnumeration)strongEnumerator.clone();
		do {
			jod = enumeration.nextJod();
			if (jod==null)
				break;
			// For any other category, moreElements stays false, so the loop runs to the end of the
			// list and the method returns false.
			switch (category) {
				case Jod.ENUM_COD_ALL    : 
					moreElements = jod._vj_yes(Jod.OBJ_BECOME);
					break;
				case Jod.ENUM_COD_NONDIRTY : 
				 	moreElements = !jod._vj_isDirty && jod._vj_no(Jod.OBJ_DELETED);
					break;
				case Jod.ENUM_COD_DIRTY  : 
					moreElements = jod._vj_isDirty && jod._vj_no(Jod.OBJ_DELETED);
					break;
				case Jod.ENUM_COD_DEAD   : 
					moreElements = jod._vj_yes(Jod.OBJ_DELETED);
					break;
			}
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
			cachedObject = strongEnumerator.nextJod();
			// Reaching the end of the list without a match throws NoSuchElementException; jods
			// that do not match are passed over for good.
			if (cachedObject==null)
				throw new NoSuchElementException();		
			else 
				switch (category) {
					case Jod.ENUM_COD_ALL    : 
						if (cachedObject._vj_yes(Jod.OBJ_BECOME))
							return cachedObject;
						break;
					case Jod.ENUM_COD_NONDIRTY : 
						if (!cachedObject._vj_isDirty && cachedObject._vj_no(Jod.OBJ_DELETED))
							return cachedObject;
						break;
					case Jod.ENUM_COD_DIRTY  : 
						if (cachedObject._vj_isDirty && cachedObject._vj_no(Jod.OBJ_DELETED))
							return cachedObject;
						break;
					case Jod.ENUM_COD_DEAD   : 
						if (cachedObject._vj_yes(Jod.OBJ_DELETED))
							return cachedObject;
						break;
				}
			}
	}
}
