/*
 * Wraps any Map owned by a Jod, implementing Map itself instead of extending an implementation, so
 * the mappings live only in the delegate. Mutators call makeDirty, which calls owner._vj_dirty(),
 * before forwarding; get, put and remove check the value they return with
 * TransSession.checkIfJodIsHollowDeleted. The key, value and entry views come back wrapped with
 * the same owner and sub set to true.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/** 
 * This class is a tracked version of <code>java.util.Map</code>
 */
public class TrackedMap implements Serializable, Map, TrackableCollection {

/**
 * the owner of this instance. The owner is notified when anything in this instance changes.
 */
protected final transient Jod owner;

/** 
 * the underlying Map. Notifictions about changes are forwarded to the owner. Read
 * only operations are delegated to the underlying Map.
 */
protected Map collection;

public TrackedMap (Map c, Jod owner) {
	this(c, owner, false);
}

/**
 * A false sub passes the map to TrackableCollections.filterDanglingReferences before it is stored;
 * the views this class builds pass true.
 */
public TrackedMap(Map c, Jod owner, boolean sub) {
	if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
	collection = c;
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
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public boolean containsKey(Object key) {
		return collection.containsKey(key);
	}

	public Object put(Object key, Object value) {
		makeDirty();
		Object obj = collection.put(key, value);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public void putAll(Map m) {
		makeDirty();
		collection.putAll(m);			
	}

	/**
	 * The owner is marked even when the key is absent and the delegate returns null.
	 */
	public Object remove(Object key) {
		makeDirty();
		Object obj = collection.remove(key);
		TransSession.checkIfJodIsHollowDeleted(obj);		
		return obj;
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	public boolean containsValue(Object value) {
		return collection.containsValue(value);
	}

	public Set keySet() {
		return new TrackedSet(collection.keySet(), owner, true);
	}

	public Collection values() {
		return new TrackedCollection(collection.values(), owner, true);		
	}

	public Set entrySet() {
		return new TrackedEntrySet(collection.entrySet(), owner, true);
	}

	public boolean equals(Object o) {
		return collection.equals(o);
	}

	public int hashCode() {
		return collection.hashCode();
	}

    public String toString() {
        return collection.toString();
    }

	public Object getDelegate() {
		return collection;
	}
	
	private final static long serialVersionUID = -1024695708467127177L;

	/**
	 * Synchronized on the wrapper, so calls to owner._vj_dirty() made through it run one at a
	 * time; the delegate call that follows runs outside that lock.
	 */
	protected synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
