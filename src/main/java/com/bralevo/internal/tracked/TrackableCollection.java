/*
 * Gives tracked wrappers a common way to hand back their wrapped object.
 */
package com.bralevo.internal.tracked;

public interface TrackableCollection {
	Object getDelegate();
	
}
