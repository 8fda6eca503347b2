/*
 * Declares unsigned, timestamp and interval forms of a long-array attribute, each again an
 * AttrLongArray.
 */
package com.bralevo.fund;

public interface AttrLongArray extends Attr {

	public AttrLongArray asUnsignedLongArray();

	public AttrLongArray asTimestampArray();

	public AttrLongArray asIntervalArray();
}
