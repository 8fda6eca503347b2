/*
 * Wraps one Map.Entry for an owning Jod: getKey and getValue check what they return with
 * TransSession.checkIfJodIsHollowDeleted, and setValue marks the owner dirty before forwarding.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;
import com.bralevo.trans.TransSession;

import java.util.Map;

/**
 * TrackedMapEntry implements <code>Map.Entry</code>. Changing the value marks the
 * <code>owner</code> as dirty.
 */
public class TrackedMapEntry implements Map.Entry {
	
	/**
	 * Entry supplied by the caller; all reads and writes go to it.
	 */
	private Map.Entry mapEntry;
	private Jod owner;

	public TrackedMapEntry(Map.Entry m, Jod o) {
		this.mapEntry = m;
		this.owner = o;
	}
	
	public Object getKey() {
		Object obj = mapEntry.getKey();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	public Object getValue() {
		Object obj = mapEntry.getValue();
		TransSession.checkIfJodIsHollowDeleted(obj);
		return obj;
	}

	/**
	 * The old value the delegate returns is passed back without that check.
	 */
	public Object setValue(Object arg0) {
		makeDirty();
		return mapEntry.setValue(arg0);
	}

	public boolean equals(Object o) {
		return mapEntry.equals(o);
	}
	
	public int hashCode() {
		return mapEntry.hashCode();
	}

	private synchronized void makeDirty() {
		owner._vj_dirty();
	}
}
