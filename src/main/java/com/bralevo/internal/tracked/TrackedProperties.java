/*
 * Wraps a Properties table owned by a Jod, reporting every change to that owner. Each override
 * forwards to the delegate in collection: changing calls, including setProperty and load, first
 * run makeDirty, while reads, save, store and the list methods forward directly. get, put, remove,
 * getOrDefault and putIfAbsent check the value they return with
 * TransSession.checkIfJodIsHollowDeleted; the string accessors and enumerations return the
 * delegate's results unchecked. The key, entry and value views are wrapped with the same owner and
 * sub set to true.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

public class TrackedProperties extends Properties implements TrackableCollection {
	
	/** 
	 * the underlying Map. Notifictions about changes are forwarded to the owner. Read
	 * only operations are delegated to the underlying Map.
	 */
	protected Properties collection;
	
	/**
	 * the owner of this instance. The owner is notified when anything in this instance changes.
	 */
	private final Jod owner;

	public TrackedProperties(Properties c, Jod owner) {
		this(c, owner, false);
	}
	
	/**
	 * A false sub passes the table to TrackableCollections.filterDanglingReferences before either
	 * field is set.
	 */
	public TrackedProperties(Properties c, Jod owner, boolean sub) {
		if (!sub) TrackableCollections.filterDanglingReferences(c, owner);
		this.owner = owner;
		this.collection = c;
	}
	
	public Object setProperty(String key, String value) {
		makeDirty();
		return collection.setProperty(key, value);
	}

	/**
	 * The owner is marked before the stream is read, so it stays marked even if the read fails
	 * with an IOException or loads nothing.
	 */
	public void load(InputStream inStream) throws IOException {
		makeDirty();
		collection.load(inStream);
	}

	/**
	 * Writing the table out does not change it, so neither save nor store marks the owner.
	 */
	public void save(OutputStream out, String comments) {
		collection.save(out, comments);
	}

	public void store(OutputStream out, String comments) throws IOException {
		collection.store(out, comments);
	}

	/**
	 * Property lookups bypass the check that get applies; the delegate's getProperty also falls
	 * back to its defaults table, which get does not consult.
	 */
	public String getProperty(String key) {
		return collection.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return collection.getProperty(key, defaultValue);
	}

	public Enumeration propertyNames() {
		return collection.propertyNames();
	}

	public void list(PrintStream out) {
		collection.list(out);
	}

	public void list(PrintWriter out) {
		collection.list(out);
	}

	public int size() {
		return collection.size();
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	/**
	 * keys and elements hand out the delegate's own enumerations, so nothing read through them is
	 * checked.
	 */
	public Enumeration keys() {
		return collection.keys();
	}

	public Enumeration elements() {
		return collection.elements();
	}

	public boolean contains(Object value) {
		return collection.contains(value);
	}

	public boolean containsValue(Object value) {
		return collection.containsValue(value);
	}

	public boolean containsKey(Object key) {
		return collection.containsKey(key);
	}

	public Object get(Object key) {
		Object obj = collection.get(key);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object put(Object key, Object value) {
		makeDirty();
		Object obj = collection.put(key, value);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object remove(Object key) {
		makeDirty();
		Object obj = collection.remove(key);
		TransSession.checkIfJodIsHollowDeleted(obj);		
		return obj;
	}

	public void putAll(Map t) {
		makeDirty();
		collection.putAll(t);
	}

	/**
	 * When the key is absent the checked value is defaultValue itself.
	 */
	public Object getOrDefault(Object key, Object defaultValue) {
		Object obj = collection.getOrDefault(key, defaultValue);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object putIfAbsent(Object key, Object value) {
		makeDirty();
		Object obj = collection.putIfAbsent(key, value);
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	/**
	 * The action receives the delegate's keys and values directly, unchecked.
	 */
	public void forEach(BiConsumer<? super Object, ? super Object> action) {
		collection.forEach(action);
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	/**
	 * The copy comes from the delegate unwrapped, so changes to it are not reported to the owner.
	 */
	public Object clone() {
		return collection.clone();
	}

	public String toString() {
		return collection.toString();
	}

	public Set keySet() {
		return new TrackedSet(collection.keySet(), owner, true);
	}

	public Set entrySet() {
		return new TrackedEntrySet(collection.entrySet(), owner, true);
	}

	public Collection values() {
		return new TrackedCollection(collection.values(), owner, true);
	}

	public boolean equals(Object o) {
		return collection.equals(o);
	}

	public int hashCode() {
		return collection.hashCode();
	}

	/**
	 * These compute, merge and replace forms mark the owner even when they leave the table
	 * unchanged, such as replace on a missing key, and return the delegate's result unchecked.
	 */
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

	public Object getDelegate() {
		return collection;
	}

	private final static long serialVersionUID = -702121730697179136L;

	/**
	 * Synchronized on this wrapper, so calls to owner._vj_dirty() made through it run one at a
	 * time.
	 */
	protected synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
