package com.bralevo.fund;

/**
 * Long List Attr represents a list of long integer attributes of an
 * object. A long integer value takes eight bytes of storage.
 * 
 * @see com.bralevo.fund.Attr
 * 
 */
public interface AttrLongList extends AttrList {

	/**
	 * Views treating each element as unsigned, a timestamp, or an interval.
	 */
	public AttrLongList asUnsignedLongList();

	public AttrLongList asTimestampList();

	public AttrLongList asIntervalList();
}
