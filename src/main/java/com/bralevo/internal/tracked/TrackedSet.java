/*
 * A TrackedCollection typed as Set; both constructors pass their arguments straight to the
 * superclass.
 */
package com.bralevo.internal.tracked;

import com.bralevo.trans.Jod;

import java.util.Set;

public class TrackedSet extends TrackedCollection implements Set {
	public TrackedSet(Set c, Jod o) {
		super(c, o);
	}
	public TrackedSet(Set c, Jod o, boolean sub) {
		super(c, o, sub);
	}
}
