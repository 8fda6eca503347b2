package com.bralevo.odmg3;

import com.bralevo.odmg.QueryInvalidException;

import java.util.Collection;
import java.util.Iterator;

/**
* odmg 3.0 says that DCollection extends Java.util.Collection and
* Serializable.  Serializable has already been defined in
* {@link com.bralevo.odmg3.ListOfObject ListOfObject} and
* {@link com.bralevo.odmg3.MapOfObject MapOfObject}.
*/

public interface DCollection extends Collection {

	/**
	 * Returns the first match, or null when none matches.
	 */
	Object selectElement(String predicate) throws QueryInvalidException;

	/**
	 * Implementations return null when nothing matches.
	 */
	Iterator select(String predicate) throws QueryInvalidException;

	DCollection query(String predicate) throws QueryInvalidException;

	boolean existsElement(String predicate) throws QueryInvalidException;
}
