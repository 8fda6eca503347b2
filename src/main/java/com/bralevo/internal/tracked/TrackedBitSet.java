/*
 * Wraps a BitSet for the Jod that owns it and forwards each call to the delegate. Each overridden
 * operation that can change bits calls _vj_dirty() on the owner first. Queries such as get,
 * nextSetBit, length and cardinality forward without it. Unlike the collection wrappers, the
 * constructor does no dangling-reference filtering, since a BitSet holds no objects.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;

import java.util.BitSet;

public class TrackedBitSet extends BitSet implements TrackableCollection {
	private final Jod owner;
	private BitSet collection;

    private static final long serialVersionUID = 921669483416819179L;

	public TrackedBitSet(BitSet c, Jod owner) {
		collection = c;
		this.owner = owner;
	}

	/**
	 * Dirtying comes first, so a call that then throws, such as one with a negative bitIndex, has
	 * still notified the owner.
	 */
	public void flip(int bitIndex) {
		makeDirty();
		collection.flip(bitIndex);
	}

	public void flip(int fromIndex, int toIndex) {
		makeDirty();
		collection.flip(fromIndex, toIndex);
	}

	public void set(int bitIndex) {
		makeDirty();
		collection.set(bitIndex);
	}

	public void set(int bitIndex, boolean value) {
		makeDirty();
		collection.set(bitIndex, value);
	}

	public void set(int fromIndex, int toIndex) {
		makeDirty();
		collection.set(fromIndex, toIndex);
	}

	public void set(int fromIndex, int toIndex, boolean value) {
		makeDirty();
		collection.set(fromIndex, toIndex, value);
	}

	public void clear(int bitIndex) {
		makeDirty();
		collection.clear(bitIndex);
	}

	public void clear(int fromIndex, int toIndex) {
		makeDirty();
		collection.clear(fromIndex, toIndex);
	}

	public void clear() {
		makeDirty();
		collection.clear();
	}

	public boolean get(int bitIndex) {
		return collection.get(bitIndex);
	}

	/**
	 * BitSet.get with a range returns a new BitSet, so changing the result neither touches the
	 * delegate nor dirties the owner.
	 */
	public BitSet get(int fromIndex, int toIndex) {
		return collection.get(fromIndex, toIndex);
	}

	public int nextSetBit(int fromIndex) {
		return collection.nextSetBit(fromIndex);
	}

	public int nextClearBit(int fromIndex) {
		return collection.nextClearBit(fromIndex);
	}

	public int length() {
		return collection.length();
	}

	public boolean isEmpty() {
		return collection.isEmpty();
	}

	public boolean intersects(BitSet set) {
		return collection.intersects(set);
	}

	public int cardinality() {
		return collection.cardinality();
	}

	/**
	 * The argument is only read and only the delegate changes; the owner is dirtied even when the
	 * result equals the old bits, such as and with an identical set.
	 */
	public void and(BitSet set) {
		makeDirty();
		collection.and(set);
	}

	public void or(BitSet set) {
		makeDirty();
		collection.or(set);
	}

	public void xor(BitSet set) {
		makeDirty();
		collection.xor(set);
	}

	public void andNot(BitSet set) {
		makeDirty();
		collection.andNot(set);
	}

	public int hashCode() {
		return collection.hashCode();
	}

	public int size() {
		return collection.size();
	}

	public boolean equals(Object obj) {
		return collection.equals(obj);
	}

	/**
	 * Returns the delegate's clone, a plain BitSet with no owner attached.
	 */
	public Object clone() {
		return collection.clone();
	}

	public String toString() {
		return collection.toString();
	}

	public Object getDelegate() {
		return collection;
	}
    /**
     * Locks only this wrapper while calling _vj_dirty().
     */
    private synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
