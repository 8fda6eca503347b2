/*
 * Wraps a LinkedHashMap owned by a Jod so that each change is reported to that owner. Overrides
 * work on the delegate in collection, not on the inherited map state: mutators call makeDirty, and
 * so owner._vj_dirty(), before forwarding, while queries forward directly. get, put and remove
 * pass the value they return through TransSession.checkIfJodIsHollowDeleted, and the key, value
 * and entry views are wrapped with the same owner.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * This class is a tracked version of java.util.LinkedHashMap
 *
 */
public class TrackedLinkedHashMap extends LinkedHashMap implements TrackableCollection {
	
	/**
	 * the owner of this instance. The owner is notified when anything in this instance changes.
	 */
	private final Jod owner;
	
	/** 
	 * the underlying collection. Notifictions about changes are forwarded to the owner. Read
	 * only operations are delegated to the underlying collection.
	 */
	private LinkedHashMap collection;
	private static final long serialVersionUID = 7135341206052252218L;
	
	public TrackedLinkedHashMap(LinkedHashMap c, Jod owner) {
		this(c, owner, false);
	}
	
	/**
	 * Only a false sub passes the map to TrackableCollections.filterDanglingReferences; the views
	 * built below pass true and skip that step.
	 */
	public TrackedLinkedHashMap(LinkedHashMap c, Jod owner, boolean sub) {
		if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
		this.collection = c;
		this.owner = owner;
	}
	
	public boolean containsValue(Object value) {
		return collection.containsValue(value);
	}


	public Object get(Object key) {
		Object obj = collection.get(key);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	public int size() {
		return collection.size();
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public boolean containsKey(Object key) {
		return collection.containsKey(key);
	}

	/**
	 * makeDirty runs before the delegate call, so the owner is marked even when the put leaves the
	 * map unchanged or throws. The previous value, or null, is checked before it is returned.
	 */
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

	public Object remove(Object key) {
		makeDirty();
		Object obj = collection.remove(key);
		TransSession.checkIfJodIsHollowDeleted(obj);		
		return obj;
	}

	/**
	 * The copy comes straight from the delegate and is not wrapped, so changes to it never reach
	 * the owner.
	 */
	public Object clone() {
		return collection.clone();
	}

	/**
	 * The view is live on the delegate and carries the same owner; sub is true so filtering is not
	 * run again.
	 */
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

	public void forEach(BiConsumer action) {
		collection.forEach(action);
	}

	/**
	 * Unlike get, the result is returned without going through checkIfJodIsHollowDeleted.
	 */
	public Object getOrDefault(Object key, Object defaultValue) {
		return collection.getOrDefault(key, defaultValue);
	}

	/**
	 * This and the compute, merge and replace forms below mark the owner even when the delegate
	 * changes nothing, for example putIfAbsent on a present key, and return the delegate's result
	 * unchecked.
	 */
	public Object putIfAbsent(Object key, Object value) {
		makeDirty();
		return collection.putIfAbsent(key, value);
	}

	public Object compute(Object key, BiFunction remappingFunction) {
		makeDirty();
		return collection.compute(key, remappingFunction);
	}

	public Object merge(Object key, Object value, BiFunction remappingFunction) {
		makeDirty();
		return collection.merge(key, value, remappingFunction);
	}

	public Object computeIfAbsent(Object key, Function mappingFunction) {
		makeDirty();
		return collection.computeIfAbsent(key, mappingFunction);
	}

	public Object computeIfPresent(Object key, BiFunction remappingFunction) {
		makeDirty();
		return collection.computeIfPresent(key, remappingFunction);
	}

	public Object replace(Object key, Object value) {
		makeDirty();
		return collection.replace(key, value);
	}

	public boolean replace(Object key, Object oldValue, Object newValue) {
		makeDirty();
		return collection.replace(key, oldValue, newValue);
	}

	public boolean remove(Object key, Object value) {
		makeDirty();
		return collection.remove(key, value);
	}

	public void replaceAll(BiFunction function) {
		makeDirty();
		collection.replaceAll(function);
	}

    public String toString() {
        return collection.toString();
    }
    
	public Object getDelegate() {
		return collection;
	}
	
	private synchronized void makeDirty() {
		owner._vj_dirty();
	}

}
