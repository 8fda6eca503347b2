package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/** 
 * Tracked version of <code>IdentityHashMap</code>.
 */
public class TrackedIdentityHashMap extends IdentityHashMap implements TrackableCollection {

	/**
	 * the owner of this instance. The owner is used to communicate 
	 * dirtyness.
	 */
	private final Jod owner;

	/**
	 * the underlying collection. All operations that do not change 
	 * the state are delegated to the collection. Operations that may
	 * change the state mark the owner as dirty.
	 * keySet(), entrySet() and values() replace the returned
	 * Collections with a tracked version in the same package.
	 */
	private IdentityHashMap collection;

	public TrackedIdentityHashMap (IdentityHashMap c, Jod owner) {
		this(c, owner, false);
	}

	/**
	 * When sub is false the given collection is passed to filterDanglingReferences before it is
	 * stored; views built by this class pass true so that step runs only for the top-level
	 * wrapper.
	 */
	public TrackedIdentityHashMap (IdentityHashMap c, Jod owner, boolean sub) {
		if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
		this.collection = c;
		this.owner = owner;
	}
	
	public int size() {
		return collection.size();
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public Object get(Object key) {
		Object obj = collection.get(key);
		validateExistence(obj);
		return obj;
	}

	public boolean containsKey(Object key) {
		return collection.containsKey(key);
	}

	public boolean containsValue(Object value) {
		return collection.containsValue(value);
	}

	public Object put(Object key, Object value) {
		// The owner is marked dirty before the put, so it is flagged even if the put throws.
		makeDirty();
		Object obj = collection.put(key, value);
		validateExistence(obj);
		return obj;
	}

	public void putAll(Map t) {
		makeDirty();
		collection.putAll(t);
	}

	public Object remove(Object key) {
		makeDirty();
		Object obj = collection.remove(key);
		validateExistence(obj);
		return obj;
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	public boolean equals(Object o) {
		return collection.equals(o);
	}

	public int hashCode() {
		return collection.hashCode();
	}

	public void forEach(BiConsumer action) {
		collection.forEach(action);
	}

	public void replaceAll(BiFunction function) {
		makeDirty();
		collection.replaceAll(function);
	}

	public Object clone() {
		// Returns a clone of the plain delegate, not a tracked wrapper, so changes to the clone
		// never mark the owner dirty.
		return collection.clone();
	}

	public Set keySet() {
		// The key, value and entry views wrap the live views of the delegate with sub set to true,
		// so changes through them mark the same owner dirty and no filtering is repeated.
		return new TrackedSet(collection.keySet(), owner, true);
	}

	public Collection values() {
		return new TrackedCollection(collection.values(), owner, true);
	}

	public Set entrySet() {
		return new TrackedEntrySet(collection.entrySet(), owner, true);
	}
	public Object getDelegate() {
		return collection;
	}

	public String toString() {
		return collection.toString();
	}

	private final static long serialVersionUID = 1779913148208183094L;

	private synchronized void makeDirty() {
		owner._vj_dirty();
	}
	
	/**
	 * Only Jod values whose _vj_isUptodate flag is false are passed on to the session; null and
	 * non-Jod values return at once.
	 */
	private void validateExistence(Object obj) {
		if (obj instanceof Jod) {
			Jod jod = (Jod) obj;
			if (!jod._vj_isUptodate) 
			TransSession.jodToHandle(jod).classObjectOf();		
		}		
	}
}
