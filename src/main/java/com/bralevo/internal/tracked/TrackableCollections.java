/*
 * Strips elements whose _vj_isHollowDeleted flag is set out of a collection, or whole entries out
 * of a map, before a tracked wrapper takes it over. Both overloads first ask the owner's
 * TransSession whether automatic removal is on, and do nothing when the session is null or the
 * option is off. Each removal is logged as a warning on the bralevo.transparent log. If anything
 * was removed and the session's second option is on, the owner gets one _vj_dirty() call at the
 * end.
 */
package com.bralevo.internal.tracked;

import com.bralevo.logging.Log;
import com.bralevo.logging.LogFactory;
import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class TrackableCollections {

	
	/** Filter out dangling objects from the collection. */
	public static void filterDanglingReferences(Collection aCollection, Jod owner) {
		TransSession session = owner._vj_session();
		if (session != null && session.isAutomaticRemoveOfDanglingCollectionElements()) {
			Log log = LogFactory.getLog("bralevo.transparent");
			boolean danglingElementsRemoved = false;
			// Removal goes through the iterator because removing from the collection directly
			// while iterating it throws ConcurrentModificationException in the standard
			// collections.
			for (Iterator iter = aCollection.iterator(); iter.hasNext();) {
				Object obj = iter.next();
				// Only Jod elements are inspected, so nulls and other objects always stay.
				if (obj instanceof Jod) {
					if (((Jod)obj)._vj_isHollowDeleted) {
						iter.remove();
						danglingElementsRemoved = true;
						if (log.isWarning()) {
							log.warning("dangling reference to ["+TransSession.getOidAsString(obj)+
								":"+obj.getClass().getName()+"] was removed from SCO "+
								aCollection.getClass().getName()+
								" owned by ["+TransSession.getOidAsString(owner)+
								":"+owner.getClass().getName()+"]");
						}
					}
				}
			}
			// The flag limits dirtying to at most once per pass: three removals still give a
			// single _vj_dirty() call, and no removals give none.
			if (danglingElementsRemoved && session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) {
				owner._vj_dirty();
			}
		}
	}

	/** Filter out dangling objects from the map's keys or values. */
	public static void filterDanglingReferences(Map aMap, Jod owner) {
		TransSession session = owner._vj_session();
		if (session != null && session.isAutomaticRemoveOfDanglingCollectionElements()) {
			boolean danglingElementsRemoved = false;
			Log log = LogFactory.getLog("bralevo.transparent");
			// Iterating the entry set lets iter.remove() drop the whole mapping from aMap in one
			// step.
			for (Iterator iter = aMap.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object value = entry.getValue();
				// An entry goes if either side is a hollow-deleted Jod, so a live Jod key with a
				// deleted value is removed too.
				if (
					(key instanceof Jod && ((Jod)key)._vj_isHollowDeleted)
					||
					(value instanceof Jod && ((Jod)value)._vj_isHollowDeleted)
				) {
					iter.remove();
					danglingElementsRemoved = true;
					if (log.isWarning()) {
						// The three branches differ only in how each side is printed: a Jod side
						// by its oid and class, any other side by its own string and class name,
						// or "null" when it is null.
						if (key instanceof Jod && value instanceof Jod) {
							log.warning("dangling reference entry with key ["+TransSession.getOidAsString(key)+
								":"+key.getClass().getName()+"]" +
								" and value [" + TransSession.getOidAsString(value) +
								":"+value.getClass().getName()+"]" +
								" was removed from SCO "+
								aMap.getClass().getName()+
								" owned by ["+TransSession.getOidAsString(owner)+
								":"+owner.getClass().getName()+"]");
						} else if (key instanceof Jod) {
							log.warning("dangling reference entry with key ["+TransSession.getOidAsString(key)+
								":"+key.getClass().getName()+"]" +
								" and value [" + value +
								":"+(value == null ? "null" : value.getClass().getName())+"]" +
								" was removed from SCO "+
								aMap.getClass().getName()+
								" owned by ["+TransSession.getOidAsString(owner)+
								":"+owner.getClass().getName()+"]");
						} else if (value instanceof Jod) {
							log.warning("dangling reference entry with key ["+key+
								":"+(key == null ? "null" : key.getClass().getName())+"]" +
								" and value [" + TransSession.getOidAsString(value) +
								":"+value.getClass().getName()+"]" +
								" was removed from SCO "+
								aMap.getClass().getName()+
								" owned by ["+TransSession.getOidAsString(owner)+
								":"+owner.getClass().getName()+"]");
						}
					}					
				}
			}
			if (danglingElementsRemoved && session.isAutomaticDirtyWhenRemoveOfDanglingCollectionElements()) {
				owner._vj_dirty();
			}
		}
	}
}
